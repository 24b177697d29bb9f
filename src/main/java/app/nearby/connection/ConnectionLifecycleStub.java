/*
 * Receives connection lifecycle transactions over Binder, decodes each into a parcel and posts a
 * listener task to callbackHandler, while tracking which endpoints are pending and which are
 * connected. Code 2 records an initiated endpoint, code 3 removes it from the pending set and adds
 * it to the accepted set when its Status passes the a() check, code 4 drops an accepted endpoint,
 * and code 5 only forwards bandwidth data. notifyDisconnected later posts synthetic results for
 * whatever is still tracked, so both sets must stay accurate for the callbacks to balance.
 */
package app.nearby.connection;

import app.hashset.ObjectSet;
import app.hashset.ObjectSetIterator;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.o_2;
import com.google.android.gms.common.internal.s_2;

public final class ConnectionLifecycleStub extends ServiceStub implements DisconnectListener, ConnectionLifecycleListener {
    public final o_2 callbackHandler;
    /**
     * Endpoints that have had onConnectionInitiated posted and are still waiting for a code 3
     * result.
     */
    public final ObjectSet initiatedEndpoints = new ObjectSet(0);
    /**
     * Endpoints whose result status passed, removed again by a code 4 disconnect or by
     * notifyDisconnected.
     */
    public final ObjectSet acceptedEndpoints = new ObjectSet(0);

    public ConnectionLifecycleStub(final o_2 handler) {
        super("com.google.android.gms.nearby.internal.connection.IConnectionLifecycleListener");
        s_2.i(handler);
        this.callbackHandler = handler;
    }

    @Override
    public final boolean dispatchTransaction(final int code, final Parcel data, final Parcel reply, final int flags) {
        switch (code) {
            default: {
                return false;
            }
            case 5: {
                StatusWithCountsData event = (StatusWithCountsData) ParcelReader.readTypedObject(data, StatusWithCountsData.CREATOR);
                ParcelReader.enforceNoDataAvail(data);
                // Bandwidth changes touch neither set, so this case takes no lock.
                this.callbackHandler.a(new ConnectionEventTask(event, 2));
                break;
            }
            case 4: {
                ConnectionDisconnectParcel event = (ConnectionDisconnectParcel) ParcelReader.readTypedObject(data, ConnectionDisconnectParcel.CREATOR);
                ParcelReader.enforceNoDataAvail(data);
                // The removal and the post share the lock with notifyDisconnected, so a disconnect
                // sweep cannot run between them.
                synchronized (this) {
                    this.acceptedEndpoints.remove(event.endpointId);
                    this.callbackHandler.a(new ConnectionEventTask(event, 1));
                }
                break;
            }
            case 3: {
                ConnectionResultParcel result = (ConnectionResultParcel) ParcelReader.readTypedObject(data, ConnectionResultParcel.CREATOR);
                ParcelReader.enforceNoDataAvail(data);
                synchronized (this) {
                    this.initiatedEndpoints.remove(result.endpointId);
                    // The Status is computed once and used both to decide acceptance and as the
                    // object delivered with ConnectionResultEvent kind 0.
                    Status status = ApiClient.statusForCode(result.statusCode);
                    if (status.a()) {
                        // Only a passing result adds the endpoint, so after a failed result it is
                        // in neither set and notifyDisconnected synthesizes nothing for it.
                        this.acceptedEndpoints.add(result.endpointId);
                    }
                    this.callbackHandler.a(new ConnectionResultEvent(result, status, 0));
                }
                break;
            }
            case 2: {
                ExtendedStatusData event = (ExtendedStatusData) ParcelReader.readTypedObject(data, ExtendedStatusData.CREATOR);
                ParcelReader.enforceNoDataAvail(data);
                synchronized (this) {
                    // Recorded before the task is posted and under the lock, so notifyDisconnected
                    // sees every endpoint whose initiation was posted.
                    this.initiatedEndpoints.add(event.endpointId);
                    this.callbackHandler.a(new ConnectionEventTask(event, 0));
                }
                break;
            }
        }
        return true;
    }

    @Override
    public final synchronized void notifyDisconnected() {
        ObjectSetIterator initiatedIterator = new ObjectSetIterator(this.initiatedEndpoints);
        while (initiatedIterator.hasNext()) {
            String endpointId = (String) initiatedIterator.next();
            this.callbackHandler.a(new ConnectionNotifier(endpointId, 0));
        }
        this.initiatedEndpoints.clear();
        ObjectSetIterator acceptedIterator = new ObjectSetIterator(this.acceptedEndpoints);
        while (acceptedIterator.hasNext()) {
            String endpointId = (String) acceptedIterator.next();
            this.callbackHandler.a(new ConnectionNotifier(endpointId, 1));
        }
        this.acceptedEndpoints.clear();
    }
}
