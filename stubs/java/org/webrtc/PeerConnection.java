// Stand-in for org.webrtc (see InProcessLink): a PeerConnection that pairs with the one named in its
// remote description, in this process. Once both sides hold each other's offer and answer, ICE goes
// CHECKING then CONNECTED and every DataChannel made on either side opens on both, paired by label.
package org.webrtc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PeerConnection {
    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {}

        default void onTrack(RtpTransceiver transceiver) {}

        default void onConnectionChange(PeerConnectionState newState) {}
    }

    public static class IceServer {
        public final String uri;
        public final List<String> urls;
        public final String username;
        public final String password;

        @Deprecated
        public IceServer(String uri, String username, String password) {
            this(Collections.singletonList(uri), username, password);
        }

        private IceServer(List<String> urls, String username, String password) {
            if (urls == null || urls.isEmpty()) throw new IllegalArgumentException("uri == null || uri.isEmpty()");
            this.uri = urls.get(0);
            this.urls = urls;
            this.username = username == null ? "" : username;
            this.password = password == null ? "" : password;
        }

        public static Builder builder(String uri) {
            return new Builder(Collections.singletonList(uri));
        }

        public static Builder builder(List<String> urls) {
            return new Builder(urls);
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            Builder(List<String> urls) {
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;
        public int iceCandidatePoolSize = 0;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private final String stubId = InProcessLink.newId();
    private final RTCConfiguration config;
    private final Observer observer;
    private final List<DataChannel> channels = new CopyOnWriteArrayList<>();
    private final List<RtpSender> senders = new CopyOnWriteArrayList<>();
    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private volatile SignalingState signalingState = SignalingState.STABLE;
    private volatile IceConnectionState iceState = IceConnectionState.NEW;
    private volatile IceGatheringState gatheringState = IceGatheringState.NEW;
    private volatile PeerConnectionState connectionState = PeerConnectionState.NEW;
    private volatile String remoteId;
    private volatile boolean connected = false;
    private volatile boolean closed = false;
    private int nextChannelId = 0;

    /**
     * Registers under its own id, which its descriptions carry, so a peer in this process can find
     * it; close removes the entry.
     */
    PeerConnection(RTCConfiguration config, Observer observer) {
        this.config = config;
        this.observer = observer;
        InProcessLink.REGISTRY.put(stubId, this);
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    public IceConnectionState iceConnectionState() {
        return iceState;
    }

    public IceGatheringState iceGatheringState() {
        return gatheringState;
    }

    public PeerConnectionState connectionState() {
        return connectionState;
    }

    public synchronized DataChannel createDataChannel(String label, DataChannel.Init init) {
        if (closed) return null;
        int id = init != null && init.negotiated && init.id >= 0 ? init.id : nextChannelId++;
        DataChannel channel = new DataChannel(this, label, id);
        channels.add(channel);
        if (connected) linkChannels();
        return channel;
    }

    /**
     * Constraints are ignored, and the offer is a fixed data-channel-only description carrying
     * this connection's id, whatever tracks were added.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        InProcessLink.post(() -> {
            if (closed) {
                sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed.");
                return;
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER,
                    InProcessLink.sdp(stubId, SessionDescription.Type.OFFER)));
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        InProcessLink.post(() -> {
            if (closed) {
                sdpObserver.onCreateFailure("CreateAnswer called when PeerConnection is closed.");
                return;
            }
            // Only have-remote-offer is allowed here, though the message, like the library's, also
            // names have-local-pranswer.
            if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                sdpObserver.onCreateFailure("PeerConnection cannot create an answer in a state other than have-remote-offer or have-local-pranswer.");
                return;
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER,
                    InProcessLink.sdp(stubId, SessionDescription.Type.ANSWER)));
        });
    }

    private static String stateName(SignalingState s) {
        return s.name().toLowerCase(java.util.Locale.US).replace('_', '-');
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        InProcessLink.post(() -> {
            String error = applyLocal(sdp);
            if (error != null) {
                sdpObserver.onSetFailure(error);
                return;
            }
            sdpObserver.onSetSuccess();
            gather();
            tryConnect();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        InProcessLink.post(() -> {
            String error = applyRemote(sdp);
            if (error != null) {
                sdpObserver.onSetFailure(error);
                return;
            }
            sdpObserver.onSetSuccess();
            tryConnect();
        });
    }

    private synchronized String applyLocal(SessionDescription sdp) {
        if (closed) return "Failed to set local description: PeerConnection is closed.";
        if (sdp == null || sdp.type == null) return "SessionDescription is NULL.";
        SignalingState next;
        if (sdp.type == SessionDescription.Type.OFFER
                && (signalingState == SignalingState.STABLE || signalingState == SignalingState.HAVE_LOCAL_OFFER)) {
            next = SignalingState.HAVE_LOCAL_OFFER;
        } else if (sdp.type == SessionDescription.Type.ANSWER && signalingState == SignalingState.HAVE_REMOTE_OFFER) {
            next = SignalingState.STABLE;
        } else {
            return "Failed to set local " + sdp.type.canonicalForm() + " sdp: Called in wrong state: " + stateName(signalingState);
        }
        // Unlike the library, which parses the SDP, a description is refused unless its id line
        // names this connection, so edited SDP fails.
        if (!stubId.equals(InProcessLink.idOf(sdp.description))) {
            return "Failed to set local " + sdp.type.canonicalForm() + " sdp: description was not created by this PeerConnection";
        }
        localDescription = sdp;
        changeSignaling(next);
        return null;
    }

    private synchronized String applyRemote(SessionDescription sdp) {
        if (closed) return "Failed to set remote description: PeerConnection is closed.";
        if (sdp == null || sdp.type == null) return "SessionDescription is NULL.";
        String id = InProcessLink.idOf(sdp.description);
        if (id == null) return "Failed to set remote " + sdp.type.canonicalForm() + " sdp: Failed to parse SessionDescription.";
        SignalingState next;
        if (sdp.type == SessionDescription.Type.OFFER
                && (signalingState == SignalingState.STABLE || signalingState == SignalingState.HAVE_REMOTE_OFFER)) {
            next = SignalingState.HAVE_REMOTE_OFFER;
        } else if (sdp.type == SessionDescription.Type.ANSWER && signalingState == SignalingState.HAVE_LOCAL_OFFER) {
            next = SignalingState.STABLE;
        } else {
            return "Failed to set remote " + sdp.type.canonicalForm() + " sdp: Called in wrong state: " + stateName(signalingState);
        }
        remoteDescription = sdp;
        remoteId = id;
        changeSignaling(next);
        return null;
    }

    private void changeSignaling(SignalingState next) {
        signalingState = next;
        observer.onSignalingChange(next);
    }

    /** Reports candidates: a relay candidate per TURN server with credentials, a host one only where host candidates are allowed. */
    private void gather() {
        if (gatheringState == IceGatheringState.COMPLETE || closed) return;
        gatheringState = IceGatheringState.GATHERING;
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        List<IceCandidate> found = new ArrayList<>();
        IceTransportsType policy = config.iceTransportsType;
        if (policy == IceTransportsType.ALL) {
            found.add(new IceCandidate("0", 0, "candidate:1 1 udp 2122260223 127.0.0.1 50000 typ host generation 0"));
        }
        // STUN urls and TURN servers without a username yield no candidate, whereas the library
        // gathers server-reflexive candidates from STUN.
        if (policy != IceTransportsType.NONE && config.iceServers != null) {
            int n = 2;
            for (IceServer server : config.iceServers) {
                for (String url : server.urls) {
                    if ((url.startsWith("turn:") || url.startsWith("turns:")) && !server.username.isEmpty()) {
                        found.add(new IceCandidate("0", 0, "candidate:" + n + " 1 udp 41885439 127.0.0.1 " + (50000 + n)
                                + " typ relay raddr 0.0.0.0 rport 0 generation 0"));
                        n++;
                    }
                }
            }
        }
        for (IceCandidate c : found) observer.onIceCandidate(c);
        gatheringState = IceGatheringState.COMPLETE;
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    /** Local media tracks are only kept: the stand-in carries no media. */
    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        if (closed) throw new IllegalStateException("PeerConnection is closed.");
        // Stream ids are ignored, and onRenegotiationNeeded is never fired where the library would
        // fire it.
        RtpSender sender = new RtpSender(track);
        senders.add(sender);
        return sender;
    }

    public List<RtpSender> getSenders() {
        return new ArrayList<>(senders);
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        // The candidate is neither parsed nor used: any non-null one is accepted once a remote
        // description is set.
        return !closed && remoteDescription != null && candidate != null;
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        return !closed;
    }

    /** Runs on the signaling thread; connects the pair once each holds the other's offer and answer. */
    private void tryConnect() {
        if (connected || closed || signalingState != SignalingState.STABLE || remoteId == null || localDescription == null) return;
        PeerConnection other = InProcessLink.REGISTRY.get(remoteId);
        if (other == null || other.closed || other.connected) return;
        if (other.signalingState != SignalingState.STABLE || !stubId.equals(other.remoteId) || other.localDescription == null) return;
        // No candidates are exchanged or checked, so the pair connects as soon as both sides hold
        // stable descriptions that name each other.
        connected = true;
        other.connected = true;
        for (PeerConnection pc : new PeerConnection[] {this, other}) {
            pc.changeIce(IceConnectionState.CHECKING, PeerConnectionState.CONNECTING);
        }
        for (PeerConnection pc : new PeerConnection[] {this, other}) {
            pc.changeIce(IceConnectionState.CONNECTED, PeerConnectionState.CONNECTED);
        }
        linkChannels();
    }

    private void changeIce(IceConnectionState ice, PeerConnectionState state) {
        if (closed) return;
        iceState = ice;
        connectionState = state;
        observer.onIceConnectionChange(ice);
        observer.onConnectionChange(state);
    }

    private PeerConnection remotePeer() {
        String id = remoteId;
        return id == null ? null : InProcessLink.REGISTRY.get(id);
    }

    /** Pairs every unpaired channel with one of the same label on the other side (announcing it there), then opens both. */
    private void linkChannels() {
        PeerConnection other = remotePeer();
        if (other == null) return;
        List<DataChannel> opened = new ArrayList<>();
        for (PeerConnection[] side : new PeerConnection[][] {{this, other}, {other, this}}) {
            PeerConnection from = side[0];
            PeerConnection to = side[1];
            for (DataChannel ch : from.channels) {
                if (ch.remote() != null || ch.state() != DataChannel.State.CONNECTING) continue;
                DataChannel twin = new DataChannel(to, ch.label(), ch.id());
                to.channels.add(twin);
                ch.link(twin);
                twin.link(ch);
                // Every channel, negotiated or not, gets a new twin announced through
                // onDataChannel, which the library does only for channels that are not negotiated.
                to.observer.onDataChannel(twin);
                opened.add(ch);
                opened.add(twin);
            }
        }
        for (DataChannel ch : opened) ch.setState(DataChannel.State.OPEN);
    }

    public void close() {
        if (closed) return;
        closed = true;
        InProcessLink.REGISTRY.remove(stubId);
        for (DataChannel ch : channels) ch.close();
        signalingState = SignalingState.CLOSED;
        iceState = IceConnectionState.CLOSED;
        connectionState = PeerConnectionState.CLOSED;
        PeerConnection other = connected ? remotePeer() : null;
        if (other != null && !other.closed) {
            // The far end loses its transport: ICE goes DISCONNECTED there.
            InProcessLink.post(() -> other.changeIce(IceConnectionState.DISCONNECTED, PeerConnectionState.DISCONNECTED));
        }
    }

    /**
     * Unlike the library, senders and their tracks are not disposed here.
     */
    public void dispose() {
        close();
        for (DataChannel ch : channels) ch.unregisterObserver();
    }
}
