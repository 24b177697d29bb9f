// Stand-in for the builder of DiscoveredEndpointInfo inside Play Services Nearby (obfuscated there as
// com.google.android.gms.nearby.connection.zzs; not served here).
package com.google.android.gms.nearby.connection;

import android.bluetooth.BluetoothDevice;

/** Builder of {@link DiscoveredEndpointInfo}. */
public final class zzs {
    private String serviceId;
    private String endpointName;
    private byte[] endpointInfo;
    private BluetoothDevice bluetoothDevice;

    public zzs zzd(String serviceId) {
        this.serviceId = serviceId;
        return this;
    }

    public zzs zzc(String endpointName) {
        this.endpointName = endpointName;
        return this;
    }

    public zzs zzb(byte[] endpointInfo) {
        this.endpointInfo = endpointInfo;
        return this;
    }

    public zzs zza(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
        return this;
    }

    public DiscoveredEndpointInfo zze() {
        return new DiscoveredEndpointInfo(serviceId, endpointName, endpointInfo, bluetoothDevice);
    }
}
