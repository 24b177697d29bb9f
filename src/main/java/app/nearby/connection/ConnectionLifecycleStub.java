package app.nearby.connection;

import androidx.collection.ArraySet;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.internal.Preconditions;

import java.util.Iterator;

/**
 * Receives connection lifecycle calls over binder and tracks endpoints. An id stays in
 * initiatedEndpoints until a result arrives, and in acceptedEndpoints from a result for which
 * status.isSuccess() holds until a disconnect.
 */
public final class ConnectionLifecycleStub extends ServiceStub implements DisconnectListener, ConnectionLifecycleListener {
    public final ListenerHolder callbackHandler;
    public final ArraySet initiatedEndpoints = new ArraySet(0);
    public final ArraySet acceptedEndpoints = new ArraySet(0);

    public ConnectionLifecycleStub(final ListenerHolder handler) {
        super("com.google.android.gms.nearby.internal.connection.IConnectionLifecycleListener");
        Preconditions.checkNotNull(handler);
        this.callbackHandler = handler;
    }

    /**
     * Unknown codes return false; each handled code reads one parcel before posting.
     */
    @Override
    public final boolean dispatchTransaction(final int code, final Parcel data, final Parcel reply, final int flags) {
        switch (code) {
            default: {
                return false;
            }
            // Bandwidth changes touch neither set, so they are posted without the lock.
            case 5: {
                StatusWithCountsData event = (StatusWithCountsData) ParcelReader.readTypedObject(data, StatusWithCountsData.CREATOR);
                ParcelReader.enforceNoDataAvail(data);
                this.callbackHandler.notifyListener(new ConnectionEventTask(event, 2));
                break;
            }
            case 4: {
                ConnectionDisconnectParcel event = (ConnectionDisconnectParcel) ParcelReader.readTypedObject(data, ConnectionDisconnectParcel.CREATOR);
                ParcelReader.enforceNoDataAvail(data);
                // Set updates and posting share the lock with notifyDisconnected, so it never sees
                // a set change whose event is not yet posted.
                synchronized (this) {
                    this.acceptedEndpoints.remove(event.endpointId);
                    this.callbackHandler.notifyListener(new ConnectionEventTask(event, 1));
                }
                break;
            }
            case 3: {
                ConnectionResultParcel result = (ConnectionResultParcel) ParcelReader.readTypedObject(data, ConnectionResultParcel.CREATOR);
                ParcelReader.enforceNoDataAvail(data);
                synchronized (this) {
                    // A result ends the pending entry whatever its status.
                    this.initiatedEndpoints.remove(result.endpointId);
                    Status status = ApiClient.statusForCode(result.statusCode);
                    if (status.isSuccess()) {
                        this.acceptedEndpoints.add(result.endpointId);
                    }
                    this.callbackHandler.notifyListener(new ConnectionResultEvent(result, status, 0));
                }
                break;
            }
            case 2: {
                ExtendedStatusData event = (ExtendedStatusData) ParcelReader.readTypedObject(data, ExtendedStatusData.CREATOR);
                ParcelReader.enforceNoDataAvail(data);
                synchronized (this) {
                    this.initiatedEndpoints.add(event.endpointId);
                    this.callbackHandler.notifyListener(new ConnectionEventTask(event, 0));
                }
                break;
            }
        }
        return true;
    }

    /**
     * Posts a kind-0 result for every still-pending endpoint and a disconnect for every accepted
     * one. It then clears both sets, so a repeat call with no new events posts nothing.
     */
    @Override
    public final synchronized void notifyDisconnected() {
        Iterator initiatedIterator = this.initiatedEndpoints.iterator();
        while (initiatedIterator.hasNext()) {
            String endpointId = (String) initiatedIterator.next();
            this.callbackHandler.notifyListener(new ConnectionNotifier(endpointId, 0));
        }
        this.initiatedEndpoints.clear();
        Iterator acceptedIterator = this.acceptedEndpoints.iterator();
        while (acceptedIterator.hasNext()) {
            String endpointId = (String) acceptedIterator.next();
            this.callbackHandler.notifyListener(new ConnectionNotifier(endpointId, 1));
        }
        this.acceptedEndpoints.clear();
    }
}
