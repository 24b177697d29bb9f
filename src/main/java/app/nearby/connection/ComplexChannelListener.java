package app.nearby.connection;

import android.os.IInterface;

/**
 * Marker for the UWB complex-channel result listener binder; it adds no methods to IInterface.
 */
public interface ComplexChannelListener extends IInterface {
}
