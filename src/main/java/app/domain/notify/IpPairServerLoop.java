/*
 * Coroutine body that runs the pairing listener for a PairServer. It opens a ServerSocket on port
 * 38479, flags the server busy, then accepts clients while the running flag stays set, launching
 * one SocketHandlerCoroutine per client in the enclosing scope. Whichever way the loop ends, it
 * clears busyState and running, then closes and drops the socket, so the server's fields return to
 * their idle values.
 */
package app.domain.notify;

import app.coroutine.VariableArityLambda;
import app.logging.AppLogger;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

public final class IpPairServerLoop extends VariableArityLambda implements Function2<Object, Object, Object> {

    public Object scope;
    public final PairServer server;

    public IpPairServerLoop(PairServer server, Continuation continuation) {
        super(2, continuation);
        this.server = server;
    }

    @Override 
    public final Continuation create(Object value, Continuation continuation) {
        IpPairServerLoop loop = new IpPairServerLoop(server, continuation);
        // The scope passed to create is kept so invokeSuspend can launch client handlers in it.
        loop.scope = value;
        return loop;
    }

    @Override 
    public final Object invoke(Object p1, Object p2) {
        // Builds a fresh instance for this start and runs its body at once. The body's return
        // value is discarded and Unit is returned.
        IpPairServerLoop loop = (IpPairServerLoop) create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        loop.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        CoroutineScope enclosing;
        ResultKt.throwOnFailure($result);
        enclosing = (CoroutineScope) this.scope;
        try {
            try {
                ServerSocket listener = new ServerSocket();
                // Stored at once, so shutdown and the cleanup below close it even when bind fails.
                server.serverSocket = listener;
                // Reuse is set before binding so the port can be bound again while an earlier
                // connection on it lingers in TIME_WAIT.
                listener.setReuseAddress(true);
                listener.bind(new InetSocketAddress(38479));
                // busyState becomes true only after bind succeeds.
                Boolean bool = Boolean.TRUE;
                server.busyState.setValue(bool);
                AppLogger.INSTANCE.info("IpPairServer listening on port 38479");
                while (true) {
                    // The flag is read before each accept. Closing the socket makes a blocked
                    // accept throw, which ends the loop through the break below.
                    AtomicBoolean atomicBoolean = server.running;
                    if (atomicBoolean.get()) {
                        Socket client;
                        try {
                            client = listener.accept();
                        } catch (Exception e) {
                            break;
                        }
                        // Each client runs in its own coroutine, so the loop goes straight back to
                        // accept.
                        BuildersKt.launch(enclosing, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SocketHandlerCoroutine(server, client));
                        continue;
                    }
                    break;
                }
            } catch (Exception e2) {
                // Failures from socket setup are logged and fall through to the normal cleanup
                // below.
                AppLogger.INSTANCE.error("IpPairServer failed to bind", new Object[0], e2);
            }
        } catch (Throwable failure) {
            Boolean bool = Boolean.FALSE;
            server.busyState.setValue(bool);
            server.running.set(false);
            try {
                ServerSocket serverSocket2 = server.serverSocket;
                if (serverSocket2 != null) {
                    serverSocket2.close();
                }
            } catch (Exception ex) {}
            // Errors from close are swallowed, so this reset runs even when closing fails.
            server.serverSocket = null;
            throw failure;
        }
        Boolean bool2 = Boolean.FALSE;
        server.busyState.setValue(bool2);
        server.running.set(false);
        try {
            ServerSocket openSocket = server.serverSocket;
            if (openSocket != null) {
                openSocket.close();
            }
        } catch (Exception ex) {}
        server.serverSocket = null;
        return Unit.INSTANCE;
    }
}
