package app.nearby.connection;

import android.os.IBinder;

/**
 * Binder proxy typed as ConnectionInterface; all behaviour comes from ProxyBase.
 */
public final class ConnectionServiceProxy extends ProxyBase implements ConnectionInterface {

    public ConnectionServiceProxy(final IBinder binder, final String interfaceDescriptor) {
        super(binder, interfaceDescriptor);
    }
}
