package app.nearby.connection;

import android.os.IInterface;

/**
 * Marker for the connection service's result listener binder; it adds no methods to IInterface.
 */
public interface ResultListener extends IInterface {
}
