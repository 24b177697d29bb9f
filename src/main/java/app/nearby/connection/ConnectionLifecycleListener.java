package app.nearby.connection;

import android.os.IInterface;

/**
 * Marker for the connection lifecycle listener binder; it adds no methods to IInterface.
 */
public interface ConnectionLifecycleListener extends IInterface {
}
