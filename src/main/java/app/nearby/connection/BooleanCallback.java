package app.nearby.connection;

import android.os.IInterface;

/**
 * Marker for the fast-pair boolean callback binder; it adds no methods to IInterface.
 */
public interface BooleanCallback extends IInterface {
}
