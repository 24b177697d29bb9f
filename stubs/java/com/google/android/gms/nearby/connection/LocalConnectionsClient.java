// Stand-in for the Connections client of Play Services Nearby (not served here). There is no radio:
// every client is one device on a medium shared by the clients made from the same application, so a
// lone device finds nobody, and two clients (two NearbyConnection instances in a test) find and talk
// to each other as two phones would; a new application (a new test) starts on an empty medium.
// Callbacks arrive on the main thread, as with the real client.
package com.google.android.gms.nearby.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/** One device of the in-process medium. */
public final class LocalConnectionsClient implements ConnectionsClient {
    private static final Object LOCK = new Object();
    private static final Map<Context, List<LocalConnectionsClient>> MEDIA = new WeakHashMap<>();
    private static int nextId = 0x1000;

    /** One side of a connection, pending until both sides accepted. */
    private static final class Link {
        final LocalConnectionsClient remote;
        final ConnectionLifecycleCallback callback;
        PayloadCallback payloadCallback;
        boolean accepted;
        boolean connected;

        Link(LocalConnectionsClient remote, ConnectionLifecycleCallback callback) {
            this.remote = remote;
            this.callback = callback;
        }
    }

    private final String endpointId;
    /** The devices of this client's medium, this one included. */
    private final List<LocalConnectionsClient> devices;
    private String advertisedName;
    private String advertisedService;
    private Strategy advertisedStrategy;
    private ConnectionLifecycleCallback advertisingCallback;
    private String discoveredService;
    private Strategy discoveryStrategy;
    private EndpointDiscoveryCallback discoveryCallback;
    private final Map<String, Link> links = new HashMap<>();

    public LocalConnectionsClient(Context context) {
        synchronized (LOCK) {
            // Ids count up in hex from 1000, so the first client is 1000 and the next is 1001, and
            // they wrap to 0000 after FFFF, where the real service assigns its own ids.
            endpointId = String.format(Locale.ROOT, "%04X", nextId++ & 0xFFFF);
            devices = MEDIA.computeIfAbsent(context.getApplicationContext(), key -> new ArrayList<>());
            devices.add(this);
        }
    }

    private static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    private static <T> Task<T> failed(int statusCode) {
        return Tasks.forException(new ApiException(new Status(statusCode, ConnectionsStatusCodes.getStatusCodeString(statusCode))));
    }

    private static Status status(int statusCode) {
        return new Status(statusCode, ConnectionsStatusCodes.getStatusCodeString(statusCode));
    }

    private boolean advertisesTo(LocalConnectionsClient seeker) {
        return advertisingCallback != null && seeker != this && seeker.discoveryCallback != null
                && advertisedService.equals(seeker.discoveredService) && advertisedStrategy.equals(seeker.discoveryStrategy);
    }

    private DiscoveredEndpointInfo advertisement() {
        return new zzs().zzd(advertisedService).zzc(advertisedName).zze();
    }

    @Override
    public Task<Void> startAdvertising(String name, String serviceId, ConnectionLifecycleCallback connectionLifecycleCallback, AdvertisingOptions options) {
        synchronized (LOCK) {
            if (advertisingCallback != null) {
                return failed(ConnectionsStatusCodes.STATUS_ALREADY_ADVERTISING);
            }
            advertisedName = name;
            advertisedService = serviceId;
            advertisedStrategy = options.getStrategy();
            advertisingCallback = connectionLifecycleCallback;
            DiscoveredEndpointInfo info = advertisement();
            for (LocalConnectionsClient device : devices) {
                if (advertisesTo(device)) {
                    EndpointDiscoveryCallback callback = device.discoveryCallback;
                    post(() -> callback.onEndpointFound(endpointId, info));
                }
            }
        }
        // The task is already complete when it is returned, and the found events posted above run
        // later on the main thread, while the real client completes its task only after the
        // service answers.
        return Tasks.forResult(null);
    }

    @Override
    public void stopAdvertising() {
        synchronized (LOCK) {
            if (advertisingCallback == null) {
                return;
            }
            for (LocalConnectionsClient device : devices) {
                if (advertisesTo(device)) {
                    EndpointDiscoveryCallback callback = device.discoveryCallback;
                    post(() -> callback.onEndpointLost(endpointId));
                }
            }
            advertisingCallback = null;
            advertisedName = null;
            advertisedService = null;
            advertisedStrategy = null;
        }
    }

    @Override
    public Task<Void> startDiscovery(String serviceId, EndpointDiscoveryCallback endpointDiscoveryCallback, DiscoveryOptions options) {
        synchronized (LOCK) {
            if (discoveryCallback != null) {
                return failed(ConnectionsStatusCodes.STATUS_ALREADY_DISCOVERING);
            }
            discoveredService = serviceId;
            discoveryStrategy = options.getStrategy();
            discoveryCallback = endpointDiscoveryCallback;
            for (LocalConnectionsClient device : devices) {
                if (device.advertisesTo(this)) {
                    String id = device.endpointId;
                    DiscoveredEndpointInfo info = device.advertisement();
                    post(() -> endpointDiscoveryCallback.onEndpointFound(id, info));
                }
            }
        }
        return Tasks.forResult(null);
    }

    @Override
    public void stopDiscovery() {
        synchronized (LOCK) {
            discoveryCallback = null;
            discoveredService = null;
            discoveryStrategy = null;
        }
    }

    @Override
    public Task<Void> requestConnection(String name, String endpointId, ConnectionLifecycleCallback connectionLifecycleCallback) {
        synchronized (LOCK) {
            LocalConnectionsClient remote = null;
            for (LocalConnectionsClient device : devices) {
                // Any advertising device on the medium with this id qualifies, whether or not this
                // client discovered it or searched for the same service and strategy, while the
                // real service connects only to endpoints found through discovery.
                if (device.endpointId.equals(endpointId) && device.advertisingCallback != null && device != this) {
                    remote = device;
                }
            }
            if (remote == null) {
                return failed(ConnectionsStatusCodes.STATUS_ENDPOINT_UNKNOWN);
            }
            if (links.containsKey(endpointId)) {
                return failed(ConnectionsStatusCodes.STATUS_ALREADY_CONNECTED_TO_ENDPOINT);
            }
            // Both sides are shown the same digits, as the real service derives them from the
            // shared handshake.
            String lower = this.endpointId.compareTo(endpointId) < 0 ? this.endpointId : endpointId;
            String higher = lower.equals(endpointId) ? this.endpointId : endpointId;
            String digits = String.format(Locale.ROOT, "%04d", Math.floorMod((lower + higher).hashCode(), 10000));
            links.put(endpointId, new Link(remote, connectionLifecycleCallback));
            ConnectionLifecycleCallback remoteCallback = remote.advertisingCallback;
            remote.links.put(this.endpointId, new Link(this, remoteCallback));
            ConnectionInfo outgoing = new zzk().zzd(remote.advertisedName).zzb(digits).zzg(digits.getBytes()).zzf(false).zzh();
            ConnectionInfo incoming = new zzk().zzd(name).zzb(digits).zzg(digits.getBytes()).zzf(true).zzh();
            String localId = this.endpointId;
            post(() -> connectionLifecycleCallback.onConnectionInitiated(endpointId, outgoing));
            post(() -> remoteCallback.onConnectionInitiated(localId, incoming));
        }
        return Tasks.forResult(null);
    }

    @Override
    public Task<Void> acceptConnection(String endpointId, PayloadCallback payloadCallback) {
        synchronized (LOCK) {
            Link link = links.get(endpointId);
            if (link == null) {
                return failed(ConnectionsStatusCodes.STATUS_ENDPOINT_UNKNOWN);
            }
            if (link.connected) {
                return failed(ConnectionsStatusCodes.STATUS_ALREADY_CONNECTED_TO_ENDPOINT);
            }
            link.payloadCallback = payloadCallback;
            link.accepted = true;
            Link other = link.remote.links.get(this.endpointId);
            // The connection stands once both sides accepted; each then gets STATUS_OK.
            if (other != null && other.accepted) {
                link.connected = true;
                other.connected = true;
                Status ok = status(ConnectionsStatusCodes.STATUS_OK);
                String localId = this.endpointId;
                post(() -> link.callback.onConnectionResult(endpointId, new ConnectionResolution(ok)));
                post(() -> other.callback.onConnectionResult(localId, new ConnectionResolution(ok)));
            }
        }
        return Tasks.forResult(null);
    }

    @Override
    public Task<Void> rejectConnection(String endpointId) {
        synchronized (LOCK) {
            Link link = links.remove(endpointId);
            if (link == null) {
                return failed(ConnectionsStatusCodes.STATUS_ENDPOINT_UNKNOWN);
            }
            Link other = link.remote.links.remove(this.endpointId);
            Status rejected = status(ConnectionsStatusCodes.STATUS_CONNECTION_REJECTED);
            String localId = this.endpointId;
            post(() -> link.callback.onConnectionResult(endpointId, new ConnectionResolution(rejected)));
            if (other != null) {
                post(() -> other.callback.onConnectionResult(localId, new ConnectionResolution(rejected)));
            }
        }
        return Tasks.forResult(null);
    }

    @Override
    public Task<Void> sendPayload(String endpointId, Payload payload) {
        synchronized (LOCK) {
            Link link = links.get(endpointId);
            if (link == null || !link.connected) {
                return failed(ConnectionsStatusCodes.STATUS_ENDPOINT_UNKNOWN);
            }
            Link other = link.remote.links.get(this.endpointId);
            byte[] bytes = payload.asBytes();
            // Only byte payloads report their length; stream and file payloads report zero bytes
            // here, unlike the real transfer, which counts what it sends.
            long size = bytes == null ? 0 : bytes.length;
            PayloadTransferUpdate done = new PayloadTransferUpdate.Builder().setPayloadId(payload.getId()).setStatus(PayloadTransferUpdate.Status.SUCCESS).setTotalBytes(size).setBytesTransferred(size).build();
            String localId = this.endpointId;
            // The receiver gets the sender's own Payload object rather than a copy, as it would
            // between two phones, so both sides share its contents; each side gets a single
            // SUCCESS update.
            post(() -> other.payloadCallback.onPayloadReceived(localId, payload));
            post(() -> other.payloadCallback.onPayloadTransferUpdate(localId, done));
            post(() -> link.payloadCallback.onPayloadTransferUpdate(endpointId, done));
        }
        return Tasks.forResult(null);
    }

    @Override
    public void disconnectFromEndpoint(String endpointId) {
        synchronized (LOCK) {
            Link link = links.remove(endpointId);
            if (link == null) {
                return;
            }
            Link other = link.remote.links.remove(this.endpointId);
            if (other == null) {
                return;
            }
            String localId = this.endpointId;
            // The other side is told; a connection still pending there ends with STATUS_ERROR.
            if (other.connected) {
                post(() -> other.callback.onDisconnected(localId));
            } else {
                Status error = status(ConnectionsStatusCodes.STATUS_ERROR);
                post(() -> other.callback.onConnectionResult(localId, new ConnectionResolution(error)));
            }
        }
    }

    @Override
    public void stopAllEndpoints() {
        synchronized (LOCK) {
            stopAdvertising();
            stopDiscovery();
            for (String id : new ArrayList<>(links.keySet())) {
                disconnectFromEndpoint(id);
            }
        }
    }
}
