/*
 * Delivers one endpoint event identified only by its endpoint id, with kind choosing the callback.
 * ConnectionLifecycleStub uses kinds 0 and 1 when it replays tracked endpoints in
 * notifyDisconnected.
 */
package app.nearby.connection;

import app.chat.ui.ListenerNotifier;

import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.ConnectionResolution;
import com.google.android.gms.nearby.connection.EndpointDiscoveryCallback;

public final class ConnectionNotifier extends ListenerNotifier {
    public final String name;
    public final int kind;

    public ConnectionNotifier(final String s, final int kind) {
        super();
        this.kind = kind;
        this.name = s;
    }

    @Override
    public final void notifyListener(final Object listener) {
        switch (kind) {
            // Kind 0 needs no parcel: the result's Status comes from ApiClient.statusForCode(13).
            case 0: {
                ((ConnectionLifecycleCallback) listener).onConnectionResult(name, new ConnectionResolution(ApiClient.statusForCode(13)));
                return;
            }
            case 1: {
                ((ConnectionLifecycleCallback) listener).onDisconnected(name);
                return;
            }
            // Any kind other than 0 or 1 expects an EndpointDiscoveryCallback and reports the
            // endpoint as lost.
            default: {
                ((EndpointDiscoveryCallback) listener).onEndpointLost(name);
            }
        }
    }
}
