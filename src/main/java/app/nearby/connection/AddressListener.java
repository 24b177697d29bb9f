package app.nearby.connection;

import android.os.IInterface;

/**
 * Marker for the UWB address result listener binder; it adds no methods to IInterface.
 */
public interface AddressListener extends IInterface {
}
