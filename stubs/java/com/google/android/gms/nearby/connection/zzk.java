// Stand-in for the builder of ConnectionInfo inside Play Services Nearby (obfuscated there as
// com.google.android.gms.nearby.connection.zzk; not served here).
package com.google.android.gms.nearby.connection;

/** Builder of {@link ConnectionInfo}. */
public final class zzk {
    private String endpointName;
    private String authenticationDigits;
    private byte[] rawAuthenticationToken;
    private boolean incomingConnection;
    private byte[] endpointInfo;
    private boolean connectionVerified;
    private int authenticationStatus;

    public zzk zzd(String endpointName) {
        this.endpointName = endpointName;
        return this;
    }

    public zzk zzb(String authenticationDigits) {
        this.authenticationDigits = authenticationDigits;
        return this;
    }

    public zzk zzg(byte[] rawAuthenticationToken) {
        this.rawAuthenticationToken = rawAuthenticationToken;
        return this;
    }

    public zzk zzf(boolean incomingConnection) {
        this.incomingConnection = incomingConnection;
        return this;
    }

    public zzk zzc(byte[] endpointInfo) {
        this.endpointInfo = endpointInfo;
        return this;
    }

    public zzk zze(boolean connectionVerified) {
        this.connectionVerified = connectionVerified;
        return this;
    }

    public zzk zza(int authenticationStatus) {
        this.authenticationStatus = authenticationStatus;
        return this;
    }

    public ConnectionInfo zzh() {
        return new ConnectionInfo(endpointName, authenticationDigits, rawAuthenticationToken, incomingConnection, endpointInfo, connectionVerified, authenticationStatus);
    }
}
