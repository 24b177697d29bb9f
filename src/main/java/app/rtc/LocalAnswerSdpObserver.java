/*
 * Watches the result of setting a local answer description on a peer connection. On success it
 * logs the signaling state, then two seconds later on the main looper runs a kind-0
 * DeferredRunnable that may complete the answer. On failure it wraps an exception with the error
 * text in O4.m_2 and passes it to callback.D. The create callbacks do nothing.
 */
package app.rtc;

import Q3.T4_2;

import android.os.Looper;

import app.logging.AppLogger;

import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public final class LocalAnswerSdpObserver implements SdpObserver {


    public final PeerConnection connection;
    public final k5.h_2 callback;
    public final PeerConnectionManager owner;
    public final String sessionKey;
    public final String sessionValue;

    public LocalAnswerSdpObserver(PeerConnectionManager owner
            , String sessionKey, String sessionValue, k5.h_2 callback
            , PeerConnection pc) {
        super();
        this.connection = pc;
        this.callback = callback;
        this.owner = owner;
        this.sessionKey = sessionKey;
        this.sessionValue = sessionValue;
    }


    @Override
    public final void onCreateSuccess(SessionDescription sessionDescription) {
    }

    @Override
    public final void onSetSuccess() {
        AppLogger.instance.debug("Answer setLocal OK state=" + connection.signalingState());
        android.os.Handler   handler = new android.os.Handler(Looper.getMainLooper());
        Runnable task = new DeferredRunnable(owner
                ,sessionKey, sessionValue, callback, connection);
        // The 2000 ms delay counts from this success callback, and the posted runnable still
        // checks callback.a() before it completes anything.
        handler.postDelayed(task, 2000L);
    }

    @Override
    public final void onCreateFailure(String error) {
    }

    @Override
    public final void onSetFailure(String error) {
        O4.l_2 extendHandler = T4_2.a(new Exception("setLocalDescription (answer) failed: " + error));

        callback.D(IgnoreErrorHandler.IGNORE_ERROR_4, new O4.m_2(extendHandler));
    }
}
