package app.nearby.connection;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.connection.ConnectionsStatusCodes;

/**
 * Client side of the Nearby Connections service; here only the status helper its event code uses.
 */
public final class ApiClient {
    private ApiClient() {
    }

    /** The status for a Connections status code, with the code's name as its message. */
    public static Status statusForCode(final int statusCode) {
        return new Status(statusCode, ConnectionsStatusCodes.getStatusCodeString(statusCode));
    }
}
