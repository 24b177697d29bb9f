/*
 * Binder proxy over the given binder, fixed to the UWB result listener descriptor and typed as
 * ResultListener2.
 */
package app.nearby.connection;

import android.os.IBinder;

public final class UwbResultProxy extends ProxyBase implements ResultListener2 {

    public UwbResultProxy(final IBinder binder) {
        super(binder, "com.google.android.gms.nearby.uwb.internal.IResultListener");
    }
}
