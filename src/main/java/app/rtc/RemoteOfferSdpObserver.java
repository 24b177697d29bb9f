/*
 * Handles the outcome of applying a remote offer to a peer connection. On success it logs the
 * signaling state and asks the same connection to create an answer, using a ContactDao that
 * carries this observer's callback, connection, manager and session strings. On failure it passes
 * an exception with the error text to callback.D along with IGNORE_ERROR_1. The create callbacks
 * do nothing.
 */
package app.rtc;

import Q3.T4_2;

import app.chat.dao.ContactDao;
import app.logging.AppLogger;

import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public final class RemoteOfferSdpObserver implements SdpObserver {

    public final PeerConnection connection;
    public final k5.h_2 callback;
    public final PeerConnectionManager owner;
    public final String sessionKey;
    public final String sessionValue;

    public RemoteOfferSdpObserver(PeerConnectionManager owner
            , String sessionKey, String sessionValue, k5.h_2 callback
            , PeerConnection pc) {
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
        AppLogger.instance.debug("Answerer setRemote(offer) OK state=" + this.connection.signalingState());
        k5.h_2 callback = this.callback;
        PeerConnectionManager peerConnectionManager = this.owner;
        String str = this.sessionKey;
        String str2 = this.sessionValue;

        // createAnswer takes an SdpObserver, so ContactDao acts as that observer, and it gets all
        // five values by direct field assignment rather than through a constructor.
        ContactDao contactDao
                = new ContactDao();
        contactDao.callback = callback;
        contactDao.connection = (connection);
        contactDao.owner = (peerConnectionManager);
        contactDao.sessionKey = (str);
        contactDao.sessionValue
                = (str2);
        // Empty MediaConstraints means the answer is requested with no extra constraints.
        this.connection.createAnswer(contactDao, new MediaConstraints());
    }

    @Override
    public final void onCreateFailure(String error) {
    }

    @Override
    public final void onSetFailure(String error) {
        O4.l_2 extendHandler = T4_2.a(new Exception("setRemoteDescription(offer) failed: " + error));

        callback.D(IgnoreErrorHandler.IGNORE_ERROR_1, new O4.m_2(extendHandler));
    }
}
