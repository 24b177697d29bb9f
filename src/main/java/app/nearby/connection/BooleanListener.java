package app.nearby.connection;

import android.os.IInterface;

/**
 * Marker for the UWB boolean result listener binder; it adds no methods to IInterface.
 */
public interface BooleanListener extends IInterface {
}
