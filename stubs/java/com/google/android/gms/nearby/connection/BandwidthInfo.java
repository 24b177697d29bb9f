// Stand-in for com.google.android.gms.nearby.connection.BandwidthInfo of Play Services Nearby (not
// served here).
package com.google.android.gms.nearby.connection;

/** Bandwidth of a connection; built by {@link zze}. */
public final class BandwidthInfo {
    public @interface Quality {
        int UNKNOWN = 0;
        int LOW = 1;
        int MEDIUM = 2;
        int HIGH = 3;
    }

    private final int quality;
    private final int medium;

    BandwidthInfo(int quality, int medium) {
        this.quality = quality;
        this.medium = medium;
    }

    public int getQuality() {
        return quality;
    }

    public int getMedium() {
        return medium;
    }
}
