/*
 * Marker Binder interface with no methods of its own, implemented by ConnectionRemoteProxy.
 */
package app.nearby.connection;

import android.os.IInterface;

public interface ListenerInterface extends IInterface {
}
