/*
 * Binder proxy that passes the given binder and descriptor to ProxyBase and types the remote
 * object as a ListenerInterface.
 */
package app.nearby.connection;

import android.os.IBinder;

public final class ConnectionRemoteProxy extends ProxyBase implements ListenerInterface {

    public ConnectionRemoteProxy(final IBinder binder, final String interfaceDescriptor) {
        super(binder, interfaceDescriptor);
    }
}
