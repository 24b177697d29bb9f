package app.nearby.connection;

import android.os.IBinder;

/**
 * Binder proxy typed as DiscoveryListener; all behaviour comes from ProxyBase.
 */
public final class DiscoveryListenerProxy extends ProxyBase implements DiscoveryListener {

    public DiscoveryListenerProxy(final IBinder binder, final String interfaceDescriptor) {
        super(binder, interfaceDescriptor);
    }
}
