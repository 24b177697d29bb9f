// Stand-in for com.google.android.gms.nearby.connection.ConnectionInfo of Play Services Nearby (not
// served here).
package com.google.android.gms.nearby.connection;

/** What one side learns of the other when a connection is initiated; built by {@link zzk}. */
public final class ConnectionInfo {
    private final String endpointName;
    private final String authenticationDigits;
    private final byte[] rawAuthenticationToken;
    private final boolean incomingConnection;
    private final byte[] endpointInfo;
    private final boolean connectionVerified;
    private final int authenticationStatus;

    ConnectionInfo(String endpointName, String authenticationDigits, byte[] rawAuthenticationToken, boolean incomingConnection, byte[] endpointInfo, boolean connectionVerified, int authenticationStatus) {
        this.endpointName = endpointName;
        this.authenticationDigits = authenticationDigits;
        this.rawAuthenticationToken = rawAuthenticationToken;
        this.incomingConnection = incomingConnection;
        this.endpointInfo = endpointInfo;
        this.connectionVerified = connectionVerified;
        this.authenticationStatus = authenticationStatus;
    }

    public String getEndpointName() {
        return endpointName;
    }

    public String getAuthenticationDigits() {
        return authenticationDigits;
    }

    @Deprecated
    public String getAuthenticationToken() {
        return authenticationDigits;
    }

    public byte[] getRawAuthenticationToken() {
        return rawAuthenticationToken;
    }

    public boolean isIncomingConnection() {
        return incomingConnection;
    }

    public byte[] getEndpointInfo() {
        return endpointInfo;
    }

    public boolean isConnectionVerified() {
        return connectionVerified;
    }

    public int getAuthenticationStatus() {
        return authenticationStatus;
    }
}
