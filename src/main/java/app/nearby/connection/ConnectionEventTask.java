/*
 * Turns one decoded connection parcel into a call on a Nearby Connections callback, with kind
 * choosing both the parcel class expected in source and the callback method.
 * ConnectionLifecycleStub builds tasks with kinds 0, 1 and 2 matching the parcel it read and hands
 * them to its callback handler; notifyListener then does the delivery for a given listener. A kind
 * that does not match the parcel or listener fails with ClassCastException at the casts.
 */
package app.nearby.connection;

import app.chat.ui.ListenerNotifier;
import app.parcel.SafeParcelBase;

import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.EndpointDiscoveryCallback;
import com.google.android.gms.nearby.connection.PayloadCallback;
import com.google.android.gms.nearby.connection.zze;
import com.google.android.gms.nearby.connection.zzk;
import com.google.android.gms.nearby.connection.zzs;

public final class ConnectionEventTask extends ListenerNotifier {
    /**
     * Must be of the class kind selects: 0 ExtendedStatusData, 1 ConnectionDisconnectParcel, 2
     * StatusWithCountsData, 3 EndpointFoundParcel, 4 BluetoothEndpointParcel, 5
     * ConnectionStatusParcel, any other value PayloadUpdateData.
     */
    public final SafeParcelBase source;
    public final int kind;

    public ConnectionEventTask(SafeParcelBase parcelable, int kind) {
        super();
        this.kind = kind;
        this.source = parcelable;
    }

    @Override
    public final void notifyListener(final Object listener) {
        switch (kind) {
            case 0: {
                ConnectionLifecycleCallback callback = (ConnectionLifecycleCallback) listener;
                ExtendedStatusData data = (ExtendedStatusData) source;
                // The connection info is filled field by field from the status data, including the
                // mode below, and the result of zzh after all setters is what
                // onConnectionInitiated receives; for example mode 3 reaches it as 0.
                zzk info = new zzk();
                info.zzd(data.endpointName);
                info.zzb(data.authToken);
                info.zzg(data.rawData);
                info.zzf(data.remoteName);
                info.zzc(data.payloadFlags);
                info.zze(data.connectionToken);
                // Only modes 1 and 2 are passed on; anything else is reported as 0.
                int connectionMode = 0;
                if (data.mode == 1 || data.mode == 2) {
                    connectionMode = data.mode;
                }
                info.zza(connectionMode);
                callback.onConnectionInitiated(data.endpointId, info.zzh());
                return;
            }
            case 1: {
                ((ConnectionLifecycleCallback) listener).onDisconnected(((ConnectionDisconnectParcel) source).endpointId);
                return;
            }
            case 2: {
                ConnectionLifecycleCallback callback = (ConnectionLifecycleCallback) listener;
                StatusWithCountsData data = (StatusWithCountsData) source;
                // Medium and bandwidth quality from the parcel are combined, and the result of zzc
                // is what onBandwidthChanged receives.
                zze quality = new zze();
                quality.zzb(data.medium);
                quality.zza(data.bandwidthQuality);
                callback.onBandwidthChanged(data.endpointId, quality.zzc());
                return;
            }
            case 3: {
                // Nothing is reported for this event; the parcel is only null-checked.
                EndpointDiscoveryCallback callback = (EndpointDiscoveryCallback) listener;
                EndpointFoundParcel parcel = (EndpointFoundParcel) source;
                parcel.getClass();
                parcel.getClass();
                parcel.getClass();
                return;
            }
            case 4: {
                EndpointDiscoveryCallback callback = (EndpointDiscoveryCallback) listener;
                BluetoothEndpointParcel parcel = (BluetoothEndpointParcel) source;
                // The short path is taken only when a device is present and the id is null or the
                // sentinel: the endpoint is then reported under the sentinel id with just service
                // id and device. A device with id "abc", or no device at all, falls through to the
                // full report.
                if (parcel.device != null) {
                    String endpointId = parcel.endpointId;
                    if (endpointId == null || "__UNRECOGNIZED_BLUETOOTH_DEVICE__".equals(endpointId)) {
                        zzs info = new zzs();
                        info.zzd(parcel.serviceId);
                        info.zza(parcel.device);
                        callback.onEndpointFound("__UNRECOGNIZED_BLUETOOTH_DEVICE__", info.zze());
                        return;
                    }
                }
                // The full report uses the parcel's own endpointId, which can itself be null or
                // the sentinel when device is null, and carries name and payload instead of the
                // device.
                zzs info = new zzs();
                info.zzd(parcel.serviceId);
                info.zzc(parcel.name);
                info.zzb(parcel.payload);
                callback.onEndpointFound(parcel.endpointId, info.zze());
                return;
            }
            case 5: {
                ((EndpointDiscoveryCallback) listener).onEndpointLost(((ConnectionStatusParcel) source).endpointId);
                return;
            }
            // Every kind other than 0 to 5 lands here, so any unexpected kind is treated as a
            // payload transfer update.
            default: {
                PayloadCallback callback = (PayloadCallback) listener;
                PayloadUpdateData data = (PayloadUpdateData) source;
                callback.onPayloadTransferUpdate(data.endpointId, data.transferUpdate);
                return;
            }
        }
    }
}
