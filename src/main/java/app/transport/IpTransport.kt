package app.transport

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.contacts.ContactRepository
import app.logging.AppLogger
import app.rtc.PeerConnectionManager
import app.signal.SignalClient
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * The IP transport: signaling plus WebRTC data channels. Incoming frames become [IncomingMessage]s
 * (unwrapped by [PeerMessageHandler]); outgoing payloads above [CHUNK_PAYLOAD] bytes go out as OSC3
 * chunk frames, which PeerDataChannelObserver reassembles on the other side.
 */
class IpTransport(
    private val context: Context,
    signal: SignalClient,
    peerConnectionManager: PeerConnectionManager,
    contactRepository: ContactRepository,
) {
    val signaling = signal
    val webRtc = peerConnectionManager
    val contacts = contactRepository

    companion object {
        /** Temporary keys of a manual (QR / IP pairing) connection before the peer's id is known. */
        val reservedPeerIds: Set<String> = setOf("manual-offer", "remote-peer")

        /** Chunk frame: "OSC3", 4-byte message id, 2-byte index, 2-byte count, then the part. */
        const val CHUNK_HEADER = 12

        /** Payload bytes per chunk, so that every frame stays within 16 KiB, the message size all WebRTC stacks take. */
        const val CHUNK_PAYLOAD = 16 * 1024 - CHUNK_HEADER

        /** The receiver rejects frames that announce more chunks than this. */
        const val MAX_CHUNKS = 10_000

        private val OSC3 = byteArrayOf(0x4F, 0x53, 0x43, 0x33)
    }

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    var active = false

    /** Route from a peer id or alias to the key its data channel is kept under. */
    val peerChannels = ConcurrentHashMap<String, String>()

    /** Incoming frames, after routing; PeerTransport reads them as [incoming]. */
    val reconnectSignal = MutableSharedFlow<IncomingMessage>(replay = 0, extraBufferCapacity = 256)
    val incoming = reconnectSignal.asSharedFlow()

    val _connectionState = MutableStateFlow(ConnectionState(ChannelType.NONE, isReady = false))
    val connectionState = _connectionState

    private val collectorsStarted = AtomicBoolean(false)
    private val nextMessageId = AtomicInteger((System.nanoTime() and 0x7fffffff).toInt())

    /** Starts WebRTC and signaling for [localUserId]; the frame and channel-state collectors start once. */
    fun connect(localUserId: String) {
        if (localUserId.isBlank()) return
        active = true
        signaling.localId = localUserId
        webRtc.initialize(localUserId)
        if (collectorsStarted.compareAndSet(false, true)) {
            scope.launch { webRtc.frameEvents.collect(PeerMessageHandler(this@IpTransport, 0)) }
            scope.launch { webRtc.peerOpenState.collect(PeerMessageHandler(this@IpTransport, 1)) }
        }
        signaling.connect()
    }

    fun channelKey(peerId: String): String = peerChannels[peerId] ?: peerId

    fun isPeerReachable(peerId: String): Boolean = webRtc.isChannelOpen(channelKey(peerId))

    /** Sends [payload] on the peer's open data channel, in OSC3 chunks when it is larger than one frame. */
    fun sendPayload(peerId: String, payload: ByteArray): Result<Unit> {
        val key = channelKey(peerId)
        val channel = webRtc.dataChannels[key]
            ?: return Result.failure(IllegalStateException("no data channel for $key"))
        if (payload.size <= CHUNK_PAYLOAD) return PeerConnectionManager.sendBytes(channel, key, payload)
        val count = (payload.size + CHUNK_PAYLOAD - 1) / CHUNK_PAYLOAD
        if (count > MAX_CHUNKS) return Result.failure(IllegalArgumentException("payload of ${payload.size} bytes too large"))
        val messageId = nextMessageId.incrementAndGet()
        for (index in 0 until count) {
            val from = index * CHUNK_PAYLOAD
            val to = minOf(payload.size, from + CHUNK_PAYLOAD)
            val frame = ByteBuffer.allocate(CHUNK_HEADER + to - from)
                .put(OSC3)
                .putInt(messageId)
                .putShort(index.toShort())
                .putShort(count.toShort())
                .put(payload, from, to - from)
                .array()
            val sent = PeerConnectionManager.sendBytes(channel, key, frame)
            if (sent.isFailure) return sent
        }
        AppLogger.info("WebRTC sent $count chunks to $key size=${payload.size}")
        return Result.success(Unit)
    }

    /** Sends a raw JSON control frame (e.g. an alias claim) to the peer. */
    fun sendControl(peerId: String, json: String): Result<Unit> = sendPayload(peerId, json.toByteArray(Charsets.UTF_8))

    /** Marks the peer as needing a channel and asks for one at once. */
    fun connectPeer(peerId: String) {
        val key = channelKey(peerId)
        webRtc.needsChannel.add(key)
        webRtc.requestConnection(key, key = true)
    }

    /** Moves the channel kept under a temporary key to the peer's stable id. */
    fun registerStablePeer(alias: String, stablePeerId: String) {
        peerChannels[alias] = stablePeerId
        peerChannels[stablePeerId] = stablePeerId
        if (webRtc.peerConnections.containsKey(alias) || webRtc.dataChannels.containsKey(alias)) {
            webRtc.rekeyPeer(alias, stablePeerId)
        }
    }

    fun refreshPeerList() = webRtc.pollChannelStates()

    fun refreshState() = webRtc.pollChannelStates()

    /** The kind of network the device is on, and a label for it; "Offline" with no network. */
    fun detectNetworkChannel(): Pair<ChannelType, String?> {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return ChannelType.NONE to null
        val caps = try {
            cm.getNetworkCapabilities(cm.activeNetwork)
        } catch (_: Exception) {
            null
        } ?: return ChannelType.NONE to "Offline"
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> ChannelType.IP_WIFI to "Wi\u2011Fi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> ChannelType.IP_WIFI to "Ethernet"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> ChannelType.IP_LTE to "LTE"
            else -> ChannelType.IP_WIFI to "IP"
        }
    }
}
