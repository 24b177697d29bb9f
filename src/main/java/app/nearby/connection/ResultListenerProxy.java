/*
 * Client proxy for the connection service's result listener binder, always using the
 * IResultListener descriptor; ProxyBase supplies all behaviour.
 */
package app.nearby.connection;

import android.os.IBinder;

public final class ResultListenerProxy extends ProxyBase implements ResultListener {

    public ResultListenerProxy(final IBinder binder) {
        super(binder, "com.google.android.gms.nearby.internal.connection.IResultListener");
    }
}
