// Stand-in for com.google.android.gms.nearby.connection.Payload of Play Services Nearby (not served
// here): byte payloads only.
package com.google.android.gms.nearby.connection;

import java.util.UUID;

/** Data sent to a connected endpoint. */
public final class Payload {
    public @interface Type {
        int BYTES = 1;
        int FILE = 2;
        int STREAM = 3;
    }

    private final long id;
    private final int type;
    private final byte[] bytes;

    private Payload(long id, int type, byte[] bytes) {
        this.id = id;
        this.type = type;
        this.bytes = bytes;
    }

    public static Payload fromBytes(byte[] bytes) {
        return new Payload(UUID.randomUUID().getMostSignificantBits(), Type.BYTES, bytes);
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    /** The bytes of a BYTES payload, null for other types. */
    public byte[] asBytes() {
        return bytes;
    }
}
