package app.nearby.connection;

import android.os.IBinder;

/**
 * Binder proxy typed as StartAdvertisingResultListener; all behaviour comes from ProxyBase.
 */
public final class StartAdvertisingResultListenerProxy extends ProxyBase implements StartAdvertisingResultListener {

    public StartAdvertisingResultListenerProxy(final IBinder binder, final String interfaceDescriptor) {
        super(binder, interfaceDescriptor);
    }
}
