package app.nearby.connection;

import android.os.IBinder;

/**
 * Binder proxy typed as ComplexChannelListener; all behaviour comes from ProxyBase.
 */
public final class ComplexChannelListenerProxy extends ProxyBase implements ComplexChannelListener {

    public ComplexChannelListenerProxy(final IBinder binder, final String interfaceDescriptor) {
        super(binder, interfaceDescriptor);
    }
}
