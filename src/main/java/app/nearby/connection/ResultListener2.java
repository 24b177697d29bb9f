package app.nearby.connection;

import android.os.IInterface;

/**
 * Marker for the UWB service's result listener binder; it adds no methods to IInterface.
 */
public interface ResultListener2 extends IInterface {
}
