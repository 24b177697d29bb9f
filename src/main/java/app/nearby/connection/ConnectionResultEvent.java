/*
 * Delivers an event made of a parcel plus one extra object: kind 0 reports a connection result and
 * every other kind a received payload. ConnectionLifecycleStub builds kind 0 with the Status it
 * derived from the result's status code.
 */
package app.nearby.connection;

import app.chat.ui.ListenerNotifier;
import app.parcel.SafeParcelBase;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.ConnectionResolution;
import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.PayloadCallback;

public final class ConnectionResultEvent extends ListenerNotifier {
    /**
     * Must be a Status for kind 0 and a Payload otherwise; the cast happens only at delivery.
     */
    public final Object payload;
    /**
     * A ConnectionResultParcel for kind 0, an AdvertiseData for any other kind.
     */
    public final SafeParcelBase source;
    public final int kind;

    public ConnectionResultEvent(final SafeParcelBase parcelable, final Object payload, final int kind) {
        super();
        this.kind = kind;
        this.source = parcelable;
        this.payload = payload;
    }

    @Override
    public final void notifyListener(final Object o) {
        switch (this.kind) {
            case 0: {
                ((ConnectionLifecycleCallback) o).onConnectionResult(((ConnectionResultParcel) this.source).endpointId, new ConnectionResolution((Status) this.payload));
                return;
            }
            default: {
                ((PayloadCallback) o).onPayloadReceived(((AdvertiseData) this.source).endpointId, (Payload) this.payload);
                return;
            }
        }
    }
}
