// Stand-in for org.webrtc (see InProcessLink): a DataChannel whose bytes go to its paired channel in
// the same process, in order, with bufferedAmount and state callbacks.
package org.webrtc;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicLong;

public class DataChannel {
    public static class Init {
        public boolean ordered = true;
        public int maxRetransmitTimeMs = -1;
        public int maxRetransmits = -1;
        public String protocol = "";
        public boolean negotiated = false;
        public int id = -1;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State {
        CONNECTING, OPEN, CLOSING, CLOSED
    }

    /** The real library refuses a send that would queue more than 16 MiB. */
    static final long MAX_BUFFERED = 16L * 1024 * 1024;

    private final String label;
    private final int id;
    final PeerConnection owner;
    private volatile State state = State.CONNECTING;
    private volatile Observer observer;
    private volatile DataChannel remote;
    private final AtomicLong buffered = new AtomicLong();
    /** Messages that arrived before an observer was registered. */
    private final Queue<Buffer> early = new ArrayDeque<>();

    DataChannel(PeerConnection owner, String label, int id) {
        this.owner = owner;
        this.label = label;
        this.id = id;
    }

    public String label() {
        return label;
    }

    public int id() {
        return id;
    }

    public State state() {
        return state;
    }

    public long bufferedAmount() {
        return buffered.get();
    }

    DataChannel remote() {
        return remote;
    }

    public void registerObserver(Observer o) {
        Queue<Buffer> pending;
        synchronized (early) {
            observer = o;
            pending = new ArrayDeque<>(early);
            early.clear();
        }
        for (Buffer b : pending) {
            InProcessLink.deliver(() -> {
                Observer now = observer;
                if (now != null) now.onMessage(b);
            });
        }
    }

    public void unregisterObserver() {
        observer = null;
    }

    /** Copies the bytes and queues them for the paired channel; false when not open or the buffer is full. */
    public boolean send(Buffer buffer) {
        DataChannel peer = remote;
        if (state != State.OPEN || peer == null) return false;
        ByteBuffer src = buffer.data.duplicate();
        byte[] bytes = new byte[src.remaining()];
        src.get(bytes);
        if (buffered.get() + bytes.length > MAX_BUFFERED) return false;
        buffered.addAndGet(bytes.length);
        boolean binary = buffer.binary;
        InProcessLink.deliver(() -> {
            peer.receive(new Buffer(ByteBuffer.wrap(bytes), binary));
            long previous = buffered.getAndAdd(-bytes.length);
            Observer o = observer;
            if (o != null) o.onBufferedAmountChange(previous);
        });
        return true;
    }

    private void receive(Buffer buffer) {
        if (state != State.OPEN) return;
        Observer o;
        synchronized (early) {
            o = observer;
            if (o == null) {
                early.add(buffer);
                return;
            }
        }
        o.onMessage(buffer);
    }

    void link(DataChannel other) {
        remote = other;
    }

    void setState(State next) {
        if (state == next) return;
        state = next;
        InProcessLink.post(() -> {
            Observer o = observer;
            if (o != null) o.onStateChange();
        });
    }

    public void close() {
        if (state == State.CLOSING || state == State.CLOSED) return;
        // Both states are set at once here, while the WebRTC library stays in CLOSING until queued
        // data has been sent and only then reports CLOSED.
        setState(State.CLOSING);
        setState(State.CLOSED);
        DataChannel peer = remote;
        if (peer != null) {
            // The far end sees its channel close once the queued bytes have gone.
            InProcessLink.deliver(() -> {
                peer.setState(State.CLOSING);
                peer.setState(State.CLOSED);
            });
        }
    }

    public void dispose() {
        observer = null;
        if (state != State.CLOSED) close();
    }
}
