/*
 * Base for local Binder services: the constructor registers the object under its interface token,
 * and onTransact checks incoming call data against that token before passing the call to the
 * subclass's dispatchTransaction. asBinder returns the object itself.
 */
package app.nearby.connection;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ServiceStub extends Binder
        implements IInterface {
    public ServiceStub(final String interfaceToken) {
        this.attachInterface(this, interfaceToken);
    }

    public final boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        // Codes up to 16777215 are application call codes whose data must begin with this stub's
        // interface token, or enforceInterface throws. Higher codes go to Binder.onTransact first
        // and reach dispatchTransaction only when Binder leaves them unhandled.
        if (code <= 16777215) {
            data.enforceInterface(this.getInterfaceDescriptor());
        } else if (super.onTransact(code, data, reply, flags)) {
            return true;
        }
        return this.dispatchTransaction(code, data, reply, flags);
    }

    public abstract boolean dispatchTransaction(final int code, Parcel data, Parcel reply, int flags);

    public final IBinder asBinder() {
        return this;
    }
}
