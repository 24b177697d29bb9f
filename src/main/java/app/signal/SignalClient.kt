/*
 * Keeps one OkHttp WebSocket open to a signalling server, turns each incoming JSON text frame into
 * a typed message, and turns outgoing messages back into JSON. handleMessage dispatches on the
 * "type" field. Most frames go to the shared incoming flow, while peer-offline and wake notices
 * have their own flows and registration replies go to registrationResults. Email lookup replies
 * also complete a waiting lookupEmail call through pendingLookups. connect, scheduleReconnect and
 * reconnectNow share the webSocket, isConnected, closed and reconnectAttempts state, and every
 * outgoing path checks isConnected first, so frames are dropped rather than queued while it is
 * false.
 */
package app.signal

import app.chat.UserProfileStore
import app.logging.AppLogger
import app.network.Endpoints
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * profileStore is read only by reRegister, which takes the username or email sent in each register
 * frame from it.
 */
class SignalClient(private val profileStore: UserProfileStore) {
    /**
     * A read timeout of 0 turns off the read timeout, so a socket that is idle between frames is
     * not closed. The 20 second ping interval makes OkHttp send WebSocket pings on its own to keep
     * the link alive and to notice when it has died.
     */
    private val clientConfig: OkHttpClient = OkHttpClient.Builder()
        .pingInterval(20, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .connectTimeout(15, TimeUnit.SECONDS)
        .build()
    /**
     * SupervisorJob keeps one failed child, such as a reconnect delay or a registration forwarder,
     * from cancelling the other coroutines in this scope.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val _localPeerId = MutableStateFlow("")
    val localPeerId: StateFlow<String> = _localPeerId.asStateFlow()
    /**
     * Every assignment is also published to localPeerId so observers see the change. A blank id
     * stops scheduleReconnect, reconnectNow, registerAndAwait and the server_pong reply.
     */
    var localId: String = ""
        set(value) { field = value; _localPeerId.value = value }
    // The setting endpoint.chat.example points it at another server (Endpoints).
    var serverUrl: String = Endpoints.url("wss://chat.example/chat/signal")
    var webSocket: WebSocket? = null
    /**
     * Read-only view of webSocket; both always refer to the same socket.
     */
    val socket: WebSocket? get() = webSocket
    /**
     * Has no replay, so a registration ack that arrives while nothing is collecting is lost. For
     * that reason registerAndAwait subscribes before it sends the register frame. The extra
     * capacity of 4 lets tryEmit succeed while a collector is slow.
     */
    internal val registrationResults = MutableSharedFlow<RegisterAckMessage>(extraBufferCapacity = 4)
    /**
     * Holds one waiter per normalised email; a second lookup for the same key replaces the earlier
     * entry in the map.
     */
    private val pendingLookups = ConcurrentHashMap<String, CompletableDeferred<LookupEmailResultMessage>>()

    companion object {
        // Goes through send, so nothing is sent while disconnected. The empty "to" has no single
        // recipient, and the timestamp is in whole seconds.
        fun sendPresence(client: SignalClient, status: String) {
            client.send(PresenceMessage(from = client.localId, to = "", status = status, timestamp = System.currentTimeMillis() / 1000))
        }
    }

    /**
     * Once true, connect, scheduleReconnect and reconnectNow return at once, and a delayed
     * reconnect that wakes up does not call connect.
     */
    internal val closed = AtomicBoolean(false)

    /**
     * Holds the single pending delayed reconnect. scheduleReconnect cancels any earlier one, so at
     * most one backoff delay is waiting at a time.
     */
    private var reconnectJob: Job? = null

    /**
     * reconnectNow cancels this job along with reconnectJob.
     */
    var pendingRetryJob: Job? = null

    /**
     * Counts scheduled reconnects since the last reset and picks the backoff delay; reconnectNow
     * sets it back to 0.
     */
    internal val reconnectAttempts = AtomicInteger(0)

    @Volatile
    var isConnected: Boolean = false
    val connected: Boolean get() = isConnected

    /**
     * Left public and mutable, so code outside this class can set the state too; within this
     * class, connect sets it to CONNECTING.
     */
    val _connectionState = MutableStateFlow(ConnectionState.DISCONNECTED)
    val connectionState: StateFlow<ConnectionState> = _connectionState.asStateFlow()
    val connectionStateView: StateFlow<ConnectionState> get() = connectionState

    /**
     * With a buffer of 64 and DROP_OLDEST, tryEmit never fails: a collector that falls 64 messages
     * behind loses the oldest ones. There is no replay, so frames that arrive with no subscriber
     * are not kept.
     */
    private val _incoming = MutableSharedFlow<SignalMessage>(
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val incoming: SharedFlow<SignalMessage> = _incoming.asSharedFlow()
    /**
     * events, signalFlow, signalEvents and incomingMessages all return the same incoming flow.
     */
    val events: SharedFlow<SignalMessage> get() = incoming
    val signalFlow: SharedFlow<SignalMessage> get() = incoming
    val signalEvents: SharedFlow<SignalMessage> get() = incoming
    val incomingMessages: SharedFlow<SignalMessage> get() = incoming
    /** (peer id, status) of every presence frame that arrives. */
    val peerStatus: Flow<Pair<String, String>> = incoming.filterIsInstance<PresenceMessage>().map { it.from to it.status }

    /**
     * Uses the default SUSPEND overflow, so once 16 ids are buffered for a slow collector, tryEmit
     * returns false and the new id is dropped.
     */
    private val _peerOffline = MutableSharedFlow<String>(extraBufferCapacity = 16)
    val peerOffline: SharedFlow<String> = _peerOffline.asSharedFlow()
    val peerOfflineFlow: SharedFlow<String> get() = peerOffline

    /**
     * Same buffering as peerOffline: when the 16 slots are full, further wake senders are dropped.
     */
    private val _wake = MutableSharedFlow<String>(extraBufferCapacity = 16)
    val wake: SharedFlow<String> = _wake.asSharedFlow()
    val wakeFlow: SharedFlow<String> get() = wake

    suspend fun lookupEmail(email: String): LookupEmailResultMessage? {
        val key = email.trim().lowercase().replace(" ", "")
        if (key.length < 3 || !isConnected) return null
        val deferred = CompletableDeferred<LookupEmailResultMessage>()
        // The waiter is stored before the frame is sent, so a reply that arrives at once still
        // finds it.
        pendingLookups[key] = deferred
        val payload = JSONObject()
            .put("type", "lookup_email")
            .put("from", localId)
            .put("email", key)
        // If webSocket is null, nothing is sent and the call simply waits out the 8 second
        // timeout.
        webSocket?.send(payload.toString())
        return try {
            withTimeoutOrNull(8000L) { deferred.await() }
        } finally {
            pendingLookups.remove(key)
        }
    }

    /**
     * Opens a new socket and tears down any earlier one, so only one socket is held at a time.
     * newWebSocket returns straight away and the handshake finishes in the background, with events
     * passed to a SignalSocketListener that receives this client.
     */
    fun connect() {
        if (closed.get()) return
        try {
            // A failure while cancelling the old socket is ignored so that it cannot stop the new
            // connection.
            webSocket?.cancel()
        } catch (ignored: Exception) {}
        webSocket = null
        isConnected = false
        _connectionState.value = ConnectionState.CONNECTING
        AppLogger.i("Signaling connecting to $serverUrl as $localId")
        val request = Request.Builder().apply { url(serverUrl) }.build()
        val base: OkHttpClient = clientConfig
        val listener = SignalSocketListener(this)
        webSocket = base.newWebSocket(request, listener)
    }

    /**
     * Backoff by attempt number: 1 waits 2 s, 2 waits 8 s, 3 waits 30 s, and 4 or more wait 120 s.
     * The counter itself keeps growing, but the value used here is capped at 6.
     */
    fun scheduleReconnect() {
        if (closed.get() || localId.isBlank()) return
        reconnectJob?.cancel()
        val attempt = reconnectAttempts.incrementAndGet().coerceAtMost(6)
        val delayMs = when (attempt) {
            1 -> 2_000L
            2 -> 8_000L
            3 -> 30_000L
            else -> 120_000L
        }
        reconnectJob = scope.launch {
            delay(delayMs)
            // closed and localId are checked again after the delay because either may have changed
            // while waiting.
            if (!closed.get() && !localId.isBlank()) {
                AppLogger.i("Signaling reconnect attempt #$attempt")
                connect()
            }
        }
    }

    /**
     * Resets the backoff and cancels both pending jobs, so a delayed connect cannot later replace
     * the socket opened here.
     */
    fun reconnectNow() {
        if (closed.get() || localId.isBlank()) return
        reconnectAttempts.set(0)
        reconnectJob?.cancel()
        pendingRetryJob?.cancel()
        AppLogger.i("Signaling reconnectNow")
        try {
            webSocket?.cancel()
        } catch (ignored: Exception) {}
        webSocket = null
        isConnected = false
        connect()
    }

    /**
     * Fields missing from a frame take optString/optInt/optBoolean defaults ("" , 0, false) unless
     * a default is given. Text that is not valid JSON is caught and logged, and the frame is
     * dropped. Unknown types are only logged.
     */
    fun handleMessage(json: String) {
        try {
            val j = JSONObject(json)
            val type = j.optString("type")
            when (type) {
                "offer" -> {
                    _incoming.tryEmit(
                        OfferMessage(
                            from = j.optString("from"),
                            to = j.optString("to"),
                            sdp = j.optString("sdp")
                        )
                    )
                }
                "answer" -> {
                    _incoming.tryEmit(
                        AnswerMessage(
                            from = j.optString("from"),
                            to = j.optString("to"),
                            sdp = j.optString("sdp")
                        )
                    )
                }
                "ice" -> {
                    _incoming.tryEmit(
                        IceCandidateMessage(
                            from = j.optString("from"),
                            to = j.optString("to"),
                            candidate = j.optString("candidate"),
                            sdpMid = j.optString("sdpMid").ifBlank { null },
                            sdpMLineIndex = j.optInt("sdpMLineIndex", 0)
                        )
                    )
                }
                "hangup" -> {
                    _incoming.tryEmit(
                        HangupMessage(
                            from = j.optString("from"),
                            to = j.optString("to")
                        )
                    )
                }
                "call_offer" -> {
                    _incoming.tryEmit(
                        CallOfferMessage(
                            from = j.optString("from"),
                            to = j.optString("to"),
                            sdp = j.optString("sdp"),
                            video = j.optBoolean("video", false)
                        )
                    )
                }
                "call_answer" -> {
                    _incoming.tryEmit(
                        CallAnswerMessage(
                            from = j.optString("from"),
                            to = j.optString("to"),
                            sdp = j.optString("sdp")
                        )
                    )
                }
                "call_ice" -> {
                    _incoming.tryEmit(
                        CallIceMessage(
                            from = j.optString("from"),
                            to = j.optString("to"),
                            candidate = j.optString("candidate"),
                            sdpMid = j.optString("sdpMid").ifBlank { null },
                            sdpMLineIndex = j.optInt("sdpMLineIndex", 0)
                        )
                    )
                }
                "call_hangup" -> {
                    _incoming.tryEmit(
                        CallHangupMessage(
                            from = j.optString("from"),
                            to = j.optString("to")
                        )
                    )
                }
                "lookup_email_result" -> {
                    // getEmail is called on this result below to build the waiter key.
                    val result = LookupEmailResultMessage(
                        email = j.optString("email"),
                        userId = j.optString("userId"),
                        online = j.optBoolean("online", false)
                    )
                    // The reply's email is lowercased to match lookupEmail's key, and the matching
                    // waiter is removed and completed. The result is also emitted on incoming, so
                    // other collectors see it even when no waiter matched.
                    val key = result.getEmail().lowercase()
                    val waiter = pendingLookups.remove(key)
                    waiter?.complete(result)
                    _incoming.tryEmit(result)
                }
                "presence" -> {
                    _incoming.tryEmit(
                        PresenceMessage(
                            from = j.optString("from"),
                            to = j.optString("to"),
                            status = j.optString("status", "ONLINE"),
                            timestamp = j.optLong("ts", 0)
                        )
                    )
                }
                "presence_snapshot" -> {
                    // A missing "online" array gives an empty snapshot rather than an error.
                    val arr = j.optJSONArray("online")
                    val list = ArrayList<String>()
                    if (arr != null) {
                        for (i in 0 until arr.length()) list.add(arr.optString(i))
                    }
                    _incoming.tryEmit(PresenceSnapshotMessage(list))
                }
                "pong" -> {
                    AppLogger.d("Signaling ctrl: pong")
                }
                "peer_offline" -> {
                    // The target is the first non-blank of to, peer, user and from; for example
                    // {"to":"","peer":"p1"} gives "p1". If all four are blank, nothing is emitted,
                    // and "queued" is only logged.
                    val at = j.optString("to").ifBlank {
                        j.optString("peer").ifBlank { j.optString("user").ifBlank { j.optString("from") } }
                    }
                    val queued = j.optBoolean("queued", false)
                    AppLogger.d("Signaling ctrl: peer_offline target=$at queued=$queued")
                    if (at.isNotBlank()) _peerOffline.tryEmit(at)
                }
                "wake" -> {
                    val from = j.optString("from")
                    AppLogger.i("Signaling wake from=$from")
                    // Wakes with a blank sender or sent by this device itself are ignored.
                    if (from.isNotBlank() && from != localId) {
                        _wake.tryEmit(from)
                    }
                }
                "server_ping" -> {
                    // The reply is sent only while connected with a non-blank id, and its ts is in
                    // whole seconds.
                    if (isConnected && !localId.isBlank()) {
                        val pong = JSONObject()
                            .put("type", "server_pong")
                            .put("from", localId)
                            .put("ts", System.currentTimeMillis() / 1000)
                        webSocket?.send(pong.toString())
                        AppLogger.d("Signaling server_pong sent")
                    }
                }
                "pair_invite" -> {
                    _incoming.tryEmit(
                        PairInviteMessage(
                            from = j.optString("from"),
                            to = j.optString("to"),
                            sdp = j.optString("sdp"),
                            publicKey = j.optString("pk"),
                            fingerprint = j.optString("fp"),
                            displayName = j.optString("name"),
                            avatarBase64 = j.optString("avatar").ifBlank { null }
                        )
                    )
                }
                "pair_accept" -> {
                    _incoming.tryEmit(
                        PairAcceptMessage(
                            from = j.optString("from"),
                            to = j.optString("to"),
                            sdp = j.optString("sdp"),
                            publicKey = j.optString("pk"),
                            fingerprint = j.optString("fp"),
                            displayName = j.optString("name"),
                            avatarBase64 = j.optString("avatar").ifBlank { null }
                        )
                    )
                }
                "pair_reject" -> {
                    _incoming.tryEmit(
                        PairRejectMessage(
                            from = j.optString("from"),
                            to = j.optString("to"),
                            reason = j.optString("reason", "declined")
                        )
                    )
                }
                "group_invite" -> {
                    _incoming.tryEmit(
                        GroupInviteMessage(
                            from = j.optString("from"),
                            to = j.optString("to"),
                            groupId = j.optString("groupId"),
                            groupTitle = j.optString("groupTitle"),
                            membersJson = j.optString("membersJson"),
                            invitedByName = j.optString("invitedByName")
                        )
                    )
                }
                "group_invite_accept" -> {
                    _incoming.tryEmit(
                        GroupInviteAcceptMessage(
                            from = j.optString("from"),
                            to = j.optString("to"),
                            groupId = j.optString("groupId"),
                            displayName = j.optString("name")
                        )
                    )
                }
                "group_invite_reject" -> {
                    _incoming.tryEmit(
                        GroupInviteRejectMessage(
                            from = j.optString("from"),
                            to = j.optString("to"),
                            groupId = j.optString("groupId"),
                            reason = j.optString("reason", "declined")
                        )
                    )
                }
                "group_key_offer" -> {
                    _incoming.tryEmit(
                        GroupKeyOfferMessage(
                            from = j.optString("from"),
                            to = j.optString("to"),
                            groupId = j.optString("groupId"),
                            groupTitle = j.optString("groupTitle"),
                            displayName = j.optString("name"),
                            publicKey = j.optString("pk"),
                            fingerprint = j.optString("fp")
                        )
                    )
                }
                "group_key_accept" -> {
                    _incoming.tryEmit(
                        GroupKeyAcceptMessage(
                            from = j.optString("from"),
                            to = j.optString("to"),
                            groupId = j.optString("groupId"),
                            displayName = j.optString("name"),
                            publicKey = j.optString("pk"),
                            fingerprint = j.optString("fp")
                        )
                    )
                }
                "group_key_reject" -> {
                    _incoming.tryEmit(
                        GroupKeyRejectMessage(
                            from = j.optString("from"),
                            to = j.optString("to"),
                            groupId = j.optString("groupId"),
                            reason = j.optString("reason", "declined")
                        )
                    )
                }
                "group_meta" -> {
                    _incoming.tryEmit(
                        GroupMetaUpdateMessage(
                            from = j.optString("from"),
                            to = j.optString("to"),
                            groupId = j.optString("groupId"),
                            groupTitle = j.optString("groupTitle"),
                            avatarBase64 = j.optString("avatar").ifBlank { null },
                            membersJson = j.optString("membersJson")
                        )
                    )
                }
                "registered" -> {
                    // A missing email_ok counts as true, and optBoolean's default of true also
                    // covers a value that is present but not a boolean.
                    val emailOk = if (j.has("email_ok")) j.optBoolean("email_ok", true) else true
                    val emailErrorRaw = j.optString("email_error")
                    val emailError = emailErrorRaw.takeIf { it.isNotBlank() }
                    // The alias is taken from email_alias, then from email, and is null when both
                    // are blank; a blank email_error likewise becomes null.
                    val registeredAlias =
                        j.optString("email_alias").takeIf { it.isNotBlank() }
                            ?: j.optString("email").takeIf { it.isNotBlank() }
                    // With no collector this ack is lost, so only a registerAndAwait already
                    // waiting receives it.
                    registrationResults.tryEmit(
                        RegisterAckMessage(
                            aliasError = emailError,
                            alias = registeredAlias,
                            aliasOk = emailOk
                        )
                    )
                    if (!emailOk) {
                        AppLogger.w("Username/alias rejected: $emailError")
                    }
                }
                "ready" -> {
                    _incoming.tryEmit(
                        ReadyMessage(
                            from = j.optString("from"),
                            to = j.optString("to")
                        )
                    )
                }
                else -> {
                    AppLogger.d("Signaling ignore type=$type")
                }
            }
        } catch (e: Exception) {
            AppLogger.e("Signaling parse failed: $json", e)
        }
    }

    /**
     * Returns null when disconnected, when localId is blank, or when no ack arrives within
     * timeoutMs. It takes the next ack of any kind, without matching it to this request.
     */
    suspend fun registerAndAwait(timeoutMs: Long): RegisterAckMessage? {
        if (!isConnected || localId.isBlank()) return null
        val sync = CompletableDeferred<RegisterAckMessage>()
        // Forwards the next registration acknowledgement to the waiter below. It starts collecting
        // before the register goes out, so a fast reply is not missed.
        val forwarder = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            val ack = registrationResults.first()
            sync.complete(ack)
        }
        return try {
            reRegister()
            withTimeoutOrNull(timeoutMs) { sync.await() }
        } finally {
            // Cancelling the forwarder in finally stops it from waiting for a later ack once this
            // call has returned or timed out.
            forwarder.cancel()
        }
    }

    /**
     * Does not check isConnected itself; with no socket the frame is skipped and only the log line
     * is written.
     */
    internal fun reRegister() {
        val payload = JSONObject()
            .put("type", "register")
            .put("from", localId)
        val profile = profileStore.profileFlow.value
        val username = profile.username.trim()
        val emailFallback = if (username.isBlank()) {
            profile.email.trim()
        } else {
            username
        }
        val regName = emailFallback.lowercase()
        // Names shorter than 3 characters are left out, so username "Al" sends a frame carrying
        // only type and from. Otherwise the same value goes into both username and email.
        if (regName.length >= 3) {
            payload.put("username", regName)
            payload.put("email", regName)
        }
        webSocket?.send(payload.toString())
        AppLogger.i(
            "Signaling re-register sent for $localId username=${
                if (regName.isBlank()) "(none)" else regName
            }"
        )
    }

    /**
     * Returns without sending when the target is blank or the client is disconnected; ts is in
     * whole seconds.
     */
    fun sendWake(to: String) {
        if (to.isBlank() || !isConnected) return
        val payload = JSONObject()
            .put("type", "wake")
            .put("from", localId)
            .put("to", to)
            .put("ts", System.currentTimeMillis() / 1000)
        webSocket?.send(payload.toString())
        AppLogger.i("Signaling wake → $to")
    }

    /**
     * Every frame carries type, from and to, and each message type then adds its own fields. Types
     * with no extra fields send only those three. Nothing is queued: a send while disconnected is
     * only logged.
     */
    fun send(message: SignalMessage) {
        if (!isConnected) {
            AppLogger.w("Signaling send failed type=${message.type} to=${message.to}")
            return
        }
        val j = JSONObject()
            .put("type", message.type)
            .put("from", message.from)
            .put("to", message.to)
        when (message) {
            is OfferMessage -> j.put("sdp", message.sdp)
            is AnswerMessage -> j.put("sdp", message.sdp)
            is IceCandidateMessage -> {
                j.put("candidate", message.candidate)
                j.put("sdpMid", message.sdpMid ?: "")
                j.put("sdpMLineIndex", message.sdpMLineIndex)
            }
            is HangupMessage -> {}
            is CallOfferMessage -> {
                j.put("sdp", message.sdp)
                j.put("video", message.video)
            }
            is CallAnswerMessage -> j.put("sdp", message.sdp)
            is CallIceMessage -> {
                j.put("candidate", message.candidate)
                j.put("sdpMid", message.sdpMid ?: "")
                j.put("sdpMLineIndex", message.sdpMLineIndex)
            }
            is CallHangupMessage -> {}
            is PresenceMessage -> {
                j.put("status", message.status)
                // ts is written only when positive, so a timestamp of 0 leaves the field out.
                if (message.timestamp > 0) j.put("ts", message.timestamp)
            }
            is PresenceQueryMessage -> {}
            is PresenceSnapshotMessage -> {
            }
            is LookupEmailResultMessage -> {
            }
            is ReadyMessage -> {}
            is PairInviteMessage -> {
                j.put("sdp", message.sdp)
                j.put("pk", message.publicKey)
                j.put("fp", message.fingerprint)
                j.put("name", message.displayName)
                message.avatarBase64?.let { j.put("avatar", it) }
            }
            is PairAcceptMessage -> {
                j.put("sdp", message.sdp)
                j.put("pk", message.publicKey)
                j.put("fp", message.fingerprint)
                j.put("name", message.displayName)
                message.avatarBase64?.let { j.put("avatar", it) }
            }
            is PairRejectMessage -> {
                j.put("reason", message.reason)
            }
            is GroupInviteMessage -> {
                j.put("groupId", message.groupId)
                j.put("groupTitle", message.groupTitle)
                j.put("membersJson", message.membersJson)
                j.put("invitedByName", message.invitedByName)
            }
            is GroupInviteAcceptMessage -> {
                j.put("groupId", message.groupId)
                j.put("name", message.displayName)
            }
            is GroupInviteRejectMessage -> {
                j.put("groupId", message.groupId)
                j.put("reason", message.reason)
            }
            is GroupKeyOfferMessage -> {
                j.put("groupId", message.groupId)
                j.put("groupTitle", message.groupTitle)
                j.put("name", message.displayName)
                j.put("pk", message.publicKey)
                j.put("fp", message.fingerprint)
            }
            is GroupKeyAcceptMessage -> {
                j.put("groupId", message.groupId)
                j.put("name", message.displayName)
                j.put("pk", message.publicKey)
                j.put("fp", message.fingerprint)
            }
            is GroupKeyRejectMessage -> {
                j.put("groupId", message.groupId)
                j.put("reason", message.reason)
            }
            is GroupMetaUpdateMessage -> {
                j.put("groupId", message.groupId)
                j.put("groupTitle", message.groupTitle)
                message.avatarBase64?.let { j.put("avatar", it) }
                // Blank membersJson is left out instead of being sent as an empty string.
                if (!message.membersJson.isBlank()) {
                    j.put("membersJson", message.membersJson)
                }
            }
        }
        // A null webSocket counts as a failure too, as does OkHttp returning false because it
        // refused to queue the frame.
        val sent = webSocket?.send(j.toString()) == true
        if (!sent) {
            AppLogger.w("Signaling send failed type=${message.type} to=${message.to}")
        }
    }
}
