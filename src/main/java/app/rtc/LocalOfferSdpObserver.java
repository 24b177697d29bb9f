/*
 * Watches the result of setting a local offer description. On success it logs the signaling state
 * and, 2000 ms later on the main looper, runs a ScheduledOffer built from the same callback,
 * manager, connection and session key. On failure it passes an exception with the error text,
 * wrapped in O4.m_2, to callback.D along with IGNORE_ERROR_10. The create callbacks do nothing.
 */
package app.rtc;

import Q3.T4_2;

import android.os.Looper;

import app.chat.ui.ScheduledOffer;
import app.logging.AppLogger;

import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public final class LocalOfferSdpObserver implements SdpObserver {

    public final PeerConnection connection;
    public final k5.h_2 callback;
    public final PeerConnectionManager owner;
    public final String sessionKey;


    public LocalOfferSdpObserver(PeerConnectionManager owner
            , String sessionKey, k5.h_2 callback
            , PeerConnection pc) {
        this.connection = pc;
        this.callback = callback;
        this.owner = owner;
        this.sessionKey = sessionKey;
    }

    @Override
    public final void onCreateSuccess(SessionDescription sessionDescription) {
    }

    @Override
    public final void onSetSuccess() {
        AppLogger.instance.debug("Offer setLocalDescription OK state=" + connection.signalingState());

        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        Runnable r = new ScheduledOffer(callback, owner, connection, sessionKey, 1);
        handler.postDelayed(r, 2000L);
    }

    @Override
    public final void onCreateFailure(String error) {
    }

    @Override
    public final void onSetFailure(String error) {
        O4.l_2 extendHandler = T4_2.a(new Exception("setLocalDescription failed: " + error));

        callback.D(IgnoreErrorHandler.IGNORE_ERROR_10, new O4.m_2(extendHandler));
    }
}
