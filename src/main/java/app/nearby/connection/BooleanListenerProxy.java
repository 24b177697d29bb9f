package app.nearby.connection;

import android.os.IBinder;

/**
 * Binder proxy typed as BooleanListener; all behaviour comes from ProxyBase.
 */
public final class BooleanListenerProxy extends ProxyBase implements BooleanListener {

    public BooleanListenerProxy(final IBinder binder, final String interfaceDescriptor) {
        super(binder, interfaceDescriptor);
    }
}
