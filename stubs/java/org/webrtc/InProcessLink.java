// Stand-in for the native WebRTC library (org.webrtc), which runs only on Android's native code and
// is served by no registry here. Not the library: a small in-process stand-in written from the app's
// calls. Two PeerConnections created in the same process find each other through the id that their
// offer and answer carry (a process-wide registry), and their DataChannels then carry bytes for real,
// in order, with bufferedAmount and state callbacks. There is no network and no ICE reachability:
// candidates are only reported, media tracks are plain stand-ins.
package org.webrtc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** Registry that pairs PeerConnections by the id in their session descriptions, and the two threads of the stand-in. */
final class InProcessLink {
    private InProcessLink() {}

    static final String SDP_ID_ATTR = "a=x-inproc-pc:";
    static final Map<String, PeerConnection> REGISTRY = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    /** Callbacks of PeerConnections (the library's signaling thread). */
    static final ExecutorService SIGNALING = Executors.newSingleThreadExecutor(r -> daemon(r, "inproc-webrtc-signaling"));
    /** Delivery of DataChannel bytes (the library's network thread); one thread keeps them in order. */
    static final ExecutorService NETWORK = Executors.newSingleThreadExecutor(r -> daemon(r, "inproc-webrtc-network"));

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    static String newId() {
        return "pc" + NEXT_ID.incrementAndGet() + "-" + Long.toHexString(System.nanoTime());
    }

    static void post(Runnable r) {
        SIGNALING.execute(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
    }

    static void deliver(Runnable r) {
        NETWORK.execute(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
    }

    static String sdp(String pcId, SessionDescription.Type type) {
        return "v=0\r\n"
                + "o=- " + Math.abs(pcId.hashCode()) + " 2 IN IP4 127.0.0.1\r\n"
                + "s=-\r\n"
                + "t=0 0\r\n"
                + "a=group:BUNDLE 0\r\n"
                + "m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\n"
                + "c=IN IP4 0.0.0.0\r\n"
                + "a=mid:0\r\n"
                + "a=setup:" + (type == SessionDescription.Type.OFFER ? "actpass" : "active") + "\r\n"
                + "a=sctp-port:5000\r\n"
                + SDP_ID_ATTR + pcId + "\r\n";
    }

    /** The id a description carries, or null when it is not one of this stand-in's. */
    static String idOf(String sdp) {
        if (sdp == null) return null;
        for (String line : sdp.split("\r?\n")) {
            String l = line.trim();
            if (l.startsWith(SDP_ID_ATTR)) return l.substring(SDP_ID_ATTR.length()).trim();
        }
        return null;
    }
}
