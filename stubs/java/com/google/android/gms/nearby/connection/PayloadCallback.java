// Stand-in for com.google.android.gms.nearby.connection.PayloadCallback of Play Services Nearby (not
// served here).
package com.google.android.gms.nearby.connection;

/** Payload events of a connected endpoint. */
public abstract class PayloadCallback {
    public abstract void onPayloadReceived(String endpointId, Payload payload);

    public abstract void onPayloadTransferUpdate(String endpointId, PayloadTransferUpdate update);
}
