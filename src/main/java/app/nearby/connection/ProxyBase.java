package app.nearby.connection;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Client side of a binder interface of the Nearby service: the remote binder and the interface
 * descriptor that calls on it carry.
 */
public class ProxyBase implements IInterface {
    public final IBinder binder;
    public final String descriptor;

    public ProxyBase(final IBinder binder, final String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    public final IBinder asBinder() {
        return this.binder;
    }
}
