// Stand-in for com.google.android.gms.nearby.connection.DiscoveredEndpointInfo of Play Services
// Nearby (not served here).
package com.google.android.gms.nearby.connection;

import android.bluetooth.BluetoothDevice;

/** What discovery reports of an advertising endpoint; built by {@link zzs}. */
public final class DiscoveredEndpointInfo {
    private final String serviceId;
    private final String endpointName;
    private final byte[] endpointInfo;
    private final BluetoothDevice bluetoothDevice;

    DiscoveredEndpointInfo(String serviceId, String endpointName, byte[] endpointInfo, BluetoothDevice bluetoothDevice) {
        this.serviceId = serviceId;
        this.endpointName = endpointName;
        this.endpointInfo = endpointInfo;
        this.bluetoothDevice = bluetoothDevice;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getEndpointName() {
        return endpointName;
    }

    public byte[] getEndpointInfo() {
        return endpointInfo;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }
}
