package app.nearby.connection;

import android.os.IBinder;

/**
 * Binder proxy typed as AddressListener; all behaviour comes from ProxyBase.
 */
public final class AddressListenerProxy extends ProxyBase implements AddressListener {

    public AddressListenerProxy(final IBinder binder, final String interfaceDescriptor) {
        super(binder, interfaceDescriptor);
    }
}
