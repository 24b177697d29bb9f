package app.nearby.connection;

import android.os.IInterface;

/**
 * Marker for the discovery listener binder; it adds no methods to IInterface.
 */
public interface DiscoveryListener extends IInterface {
}
