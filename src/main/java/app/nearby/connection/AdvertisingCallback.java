package app.nearby.connection;

import android.os.IBinder;

/**
 * Client side of the advertising callback binder; all behaviour comes from ProxyBase.
 */
public final class AdvertisingCallback extends ProxyBase {

    public AdvertisingCallback(final IBinder binder, final String interfaceDescriptor) {
        super(binder, interfaceDescriptor);
    }
}
