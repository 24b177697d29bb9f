package app.nearby.connection;

import android.os.IBinder;

/**
 * Binder proxy fixed to the IBooleanCallback descriptor; all behaviour comes from ProxyBase.
 */
public final class BooleanCallbackProxy extends ProxyBase implements BooleanCallback {

    public BooleanCallbackProxy(final IBinder binder) {
        super(binder, "com.google.android.gms.nearby.fastpair.internal.IBooleanCallback");
    }
}
