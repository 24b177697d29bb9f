// Stand-in for the builder of BandwidthInfo inside Play Services Nearby (obfuscated there as
// com.google.android.gms.nearby.connection.zze; not served here).
package com.google.android.gms.nearby.connection;

/** Builder of {@link BandwidthInfo}. */
public final class zze {
    private int quality;
    private int medium;

    public zze zza(int quality) {
        this.quality = quality;
        return this;
    }

    public zze zzb(int medium) {
        this.medium = medium;
        return this;
    }

    public BandwidthInfo zzc() {
        return new BandwidthInfo(quality, medium);
    }
}
