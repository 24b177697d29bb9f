package app.nearby.connection;

import android.os.IBinder;

/**
 * Client side of the discovery callback binder; all behaviour comes from ProxyBase.
 */
public final class DiscoveryCallback extends ProxyBase {

    public DiscoveryCallback(final IBinder binder, final String interfaceDescriptor) {
        super(binder, interfaceDescriptor);
    }
}
