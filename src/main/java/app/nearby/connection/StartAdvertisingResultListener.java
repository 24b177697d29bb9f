package app.nearby.connection;

import android.os.IInterface;

/**
 * Marker for the start-advertising result listener binder; it adds no methods to IInterface.
 */
public interface StartAdvertisingResultListener extends IInterface {
}
