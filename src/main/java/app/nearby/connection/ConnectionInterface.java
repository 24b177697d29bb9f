/*
 * Marker Binder interface with no methods of its own, implemented by ConnectionServiceProxy.
 */
package app.nearby.connection;

import android.os.IInterface;

public interface ConnectionInterface extends IInterface {
}
