package app.nearby.connection;

import android.os.IBinder;

/**
 * Binder proxy fixed to the IConnectionLifecycleListener descriptor; all behaviour comes from ProxyBase.
 */
public final class ConnectionLifecycleListenerProxy extends ProxyBase implements ConnectionLifecycleListener {

    public ConnectionLifecycleListenerProxy(final IBinder binder) {
        super(binder, "com.google.android.gms.nearby.internal.connection.IConnectionLifecycleListener");
    }
}
