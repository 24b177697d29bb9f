/*
 * Runs one of two deferred jobs, chosen by kind. Kind 0 completes an answer through
 * PeerConnectionManager.completeAnswer, but only if the callback's a() check passes. Kind 1 runs a
 * Callable for a task runner, does a one-time setup on first use, and settles a Y3.j completion
 * source with the result or the exception. Around every step it checks taskHandler.L.j(). When
 * that check is true, it calls taskHandler2.b() and leaves the completion source unsettled.
 */
package app.rtc;

import java.util.concurrent.Callable;

import org.webrtc.PeerConnection;

public final class DeferredRunnable implements Runnable {

    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int kind;
    public final Object fifth;

    public DeferredRunnable(PeerConnectionManager owner
            , String sessionKey, String sessionValue, k5.h_2 callback
            , PeerConnection connection) {
        super();
        this.kind = 0;
        this.first = callback;
        this.second = owner;
        this.third = sessionKey;
        this.fifth = connection;
        this.fourth = sessionValue;
    }

    public DeferredRunnable(D4.g_2 taskRunner
            , K2.l_2 taskHandler, K2.l_2 taskHandler2, Callable callable
            , Y3.j taskCompletionSource) {
        super();
        this.kind = 1;
        this.first = taskRunner;
        this.second = taskHandler;
        this.third = taskHandler2;
        this.fourth = callable;
        this.fifth = taskCompletionSource;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                k5.h_2 callback = (k5.h_2) this.first;
                // Unlike DeferredAction's kind 0, this path skips completeAnswer entirely when
                // callback.a() returns false.
                if (callback.a()) {
                    PeerConnectionManager peerConnectionManager = (PeerConnectionManager) this.second;
                    String str = (String) this.third;
                    String str2 = (String) this.fourth;
                    PeerConnection peerConnection = (PeerConnection) this.fifth;
                    PeerConnectionManager.completeAnswer(peerConnectionManager, str, str2, callback, peerConnection);
                }
                return;
            }
            default: {
                D4.g_2 taskRunner = (D4.g_2) this.first;
                K2.l_2 taskHandler = (K2.l_2) this.second;
                K2.l_2 taskHandler2 = (K2.l_2) this.third;
                Callable callable = (Callable) this.fourth;
                Y3.j taskCompletionSource = (Y3.j) this.fifth;
                // If the check is already true, neither the setup nor the callable runs.
                if (((Y3.p_2) taskHandler.L).j()) {
                    taskHandler2.b();
                    return;
                }
                try {
                    Object obj;
                    try {
                        // One-time initialization before the first task runs
                        if (!taskRunner.c.get()) {
                            synchronized (taskRunner) {
                                // i is assigned under the runner's monitor before the flag turns
                                // true, so a runner whose flag reads true has already stored
                                // e.c().
                                taskRunner.i = taskRunner.e.c();
                            }
                            taskRunner.c.set(true);
                        }
                        if (((Y3.p_2) taskHandler.L).j()) {
                            taskHandler2.b();
                            return;
                        }
                        obj = callable.call();
                    } catch (RuntimeException e) {
                        // Runtime failures from the setup or the callable are wrapped in t4.a_2
                        // with a fixed message. Checked exceptions thrown by call() skip this wrap
                        // and reach the outer catch unchanged.
                        throw new t4.a_2("Internal error has occurred when executing ML Kit tasks", e);
                    }
                    if (((Y3.p_2) taskHandler.L).j()) {
                        taskHandler2.b();
                        return;
                    }
                    // Success path: the callable's result is delivered through b, and only after a
                    // final check of the handler.
                    taskCompletionSource.b(obj);
                } catch (Exception e) {
                    if (((Y3.p_2) taskHandler.L).j()) {
                        taskHandler2.b();
                        return;
                    }
                    // Failure path: any exception, wrapped or not, is delivered through a, unless
                    // the handler check now reports true.
                    taskCompletionSource.a(e);
                }
                return;
            }
        }
    }
}
