/*
 * Drives one open chat: it reads a contact's stored messages, turns each into a text, image or
 * file entry for display, and pushes queued outgoing payloads and pending read acknowledgements
 * through the peer transport. Every emission of the messages flow re-runs decryptAll, which fills
 * the decrypted map keyed by message id. flushPendingQueue is guarded by a Mutex taken with
 * tryLock, so overlapping triggers from init, requestFlush and setChatActive collapse into one
 * run. Sending is handed to SendPairInviteJob with this view model, and bindActivity hands the
 * activity to unlockChat.
 */
package app.chat2

import android.app.KeyguardManager
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.chat3.ActiveChatTracker
import app.chat3.ImageDecoder
import app.chat3.NotificationHelper
import app.chat.ReactionStore
import app.contacts.ContactRepository
import app.contacts.MessageRepository
import app.crypto.ratchet.SessionCipher
import app.data.keys.MessageLockManager
import app.logging.AppLogger
import app.transport.PeerTransport
import app.transport.WireFormat
import chat.model.Message
import app.data.files.ContentType
import app.chat.ui.EditPayloadParser
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import org.json.JSONObject
import si.privarex.securechat.transport.TransportForegroundService
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * ViewModel for one open chat, keyed by the "contactId" saved-state argument.
 */
class ChatViewModel internal constructor(
    savedStateHandle: SavedStateHandle,
    internal val appContext: Context,
    internal val contactRepository: ContactRepository,
    internal val messageRepository: MessageRepository,
    internal val signalClassEncryptor: SessionCipher,
    internal val fidoKeyManager: MessageLockManager,
    internal val transportManager: PeerTransport,
    internal val activeChatTracker: ActiveChatTracker,
    internal val reactionStore: ReactionStore,
    private val notificationHelper: NotificationHelper
) : ViewModel() {

    val reactions = reactionStore.reactions

    /**
     * checkNotNull throws IllegalStateException when the argument is missing, so construction
     * fails instead of carrying a null id.
     */
    internal val contactId: String = checkNotNull(savedStateHandle["contactId"])

    /**
     * The contact is looked up when the first collector arrives; WhileSubscribed(5000) keeps the
     * result for five seconds after the last collector leaves, after which a new subscriber runs
     * the lookup again. The value is null before that and when findById finds nothing.
     */
    val contactState = flow { emit(contactRepository.dao.findById(contactId)) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * Each row list is mapped through decryptBlobFields, reached inside messageRepository's scope;
     * the initial empty list means a decryptAll run before the first emission sees no messages.
     */
    val messages = messageRepository.messageDao.observeForContact(contactId)
        .map { rows -> with(messageRepository) { rows.map { it.decryptBlobFields() } } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    @JvmField internal val pendingStatusMutable = MutableStateFlow<ChatState>(ChatState.Idle)
    val state = pendingStatusMutable.asStateFlow()

    /** A dialog and a notice text the screen shows until they are dismissed. */
    @JvmField internal val shownDialog = MutableStateFlow<String?>(null)
    @JvmField internal val shownNotice = MutableStateFlow<String?>(null)

    /**
     * Holds the last preview built by updatePreview, null until it is first called.
     */
    private val _sessionReady = MutableStateFlow<LastPreview?>(null)
    val preview = _sessionReady.asStateFlow()
    /**
     * Maps message id to decoded content; entries survive across decryptAll runs and are only
     * dropped by refreshAfterUnlock.
     */
    internal val decryptedMutable = MutableStateFlow<Map<String, ChatMessage>>(emptyMap())
    val decrypted = decryptedMutable.asStateFlow()
    private val _pendingAction = MutableStateFlow<PendingReply?>(null)
    val pendingAction = _pendingAction.asStateFlow()

    internal val loadingMutable = MutableStateFlow(false)
    val loading= loadingMutable.asStateFlow()
    internal val sendingMutable = MutableStateFlow(false)
    val isSending = sendingMutable.asStateFlow()
    /** The message of the last failed unlock, null once unlocked. */
    internal val pendingActionMutable = MutableStateFlow<String?>(null)
    val unlockError = pendingActionMutable.asStateFlow()
    private val draftMutable = MutableStateFlow("")
    val draft = draftMutable.asStateFlow()

    val connectionState = transportManager.statusFlow

    private val flushMutex = Mutex()
    /** Set while a picked file is read for sending, so a second pick is ignored. */
    internal val initialized = AtomicBoolean(false)
    /**
     * Only read and written inside flushPendingQueue while flushMutex is held.
     */
    private val inFlightIds = mutableSetOf<String>()

    /**
     * The collector at the messages flow re-runs decryptAll on every list change; flush launches
     * that find the mutex held return at once.
     */
    init {
        // Mark this contact as the open chat
        activeChatTracker.setActiveContact(contactId)
        viewModelScope.launch { flushPendingQueue() }
        viewModelScope.launch { decryptAll() }
        viewModelScope.launch { messages.collect { decryptAll() } }
        viewModelScope.launch { requestFlush() }
        viewModelScope.launch { flushPendingQueue() }
    }

    /**
     * Each entry pairs a peer id with a payload hash in hex, as the trailing note says; entries
     * that fail to send are put back for the next flush.
     */
    private val pendingReadAcks = CopyOnWriteArrayList<Pair<String,String>>() // peer id, payload hash hex

    /**
     * Walks a snapshot of the list, sends one ack per entry, and replaces the list with the
     * entries that failed or threw. Example: three acks where one send fails gives sent=2,
     * leftover=1, and only that one entry remains queued.
     */
    private suspend fun flushReadAcks() {
        if (pendingReadAcks.isEmpty()) return
        val leftover = ArrayList<Pair<String, String>>()
        var sent = 0
        for ((peerId, payloadHashHex) in pendingReadAcks.toList()) {
            try {
                // The bytes are the four characters OSC1 followed by a JSON object with "t" set to
                // "read" and "h" set to the hash.
                val bytes = ("OSC1" + JSONObject().put("t", "read").put("h", payloadHashHex))
                    .toByteArray(Charsets.UTF_8)
                val result = transportManager.sendWithRetries(peerId, bytes)
                if (result.isFailure) {
                    leftover.add(peerId to payloadHashHex)
                    try {
                        // A failed send asks for a new peer connection; errors from the reconnect are
                        // ignored so the remaining acks are still tried.
                        transportManager.reconnectPeer(peerId)
                    } catch (e: Exception) {
                        // best effort
                    }
                } else {
                    sent++
                }
            } catch (e: Exception) {
                leftover.add(peerId to payloadHashHex)
                AppLogger.w("read ACK send", throwable = e)
            }
        }
        pendingReadAcks.clear()
        pendingReadAcks.addAll(leftover)
        if (sent > 0 || leftover.isNotEmpty()) {
            AppLogger.i("read ACK flush sent=$sent leftover=${leftover.size}")
        }
    }

    /**
     * Starts from the current map, so earlier results persist. Text from decodeMessage always
     * overwrites its entry; other kinds are kept once present; outgoing messages only get the
     * local decode, and an outgoing image with no local plaintext gets no entry. Incoming messages
     * without an entry go through decryptIncoming.
     */
    private suspend fun decryptAll() {
        val map = decryptedMutable.value.toMutableMap()
        for (message in messages.value) {
            val quick = decodeMessage(message)
            if (quick is TextMessage) {
                map[message.id] = quick
                continue
            }
            if (map.containsKey(message.id)) continue
            if (message.isOutgoing) {
                if (quick != null) map[message.id] = quick
                continue
            }
            val result = decryptIncoming(message)
            if (result != null) map[message.id] = result
        }

        decryptedMutable.value = map
    }

    fun requestFlush() {
        viewModelScope.launch { flushPendingQueue() }
    }

    /**
     * tryLock fails when another flush holds the mutex; the caller then returns without waiting.
     * An empty queue returns before flushReadAcks, so read acks are only sent when messages are
     * queued; the finally still unlocks.
     */
    internal suspend fun flushPendingQueue() {
        if (!flushMutex.tryLock()) {
            AppLogger.d("flush already running – skip")
            return
        }
        try {
            val queued = messageRepository.getUndeliveredForContact(contactId)
            if (queued.isEmpty()) return

            flushReadAcks()

            AppLogger.i("Flushing ${queued.size} queued message(s)")

            for (message in queued) {
                if (message.id in inFlightIds) continue
                inFlightIds += message.id

                try {
                    val contact = contactRepository.dao.findById(contactId)
                    // The transport id is used only when WireFormat.isUserId accepts it; otherwise
                    // break stops the loop, since every queued message goes to this same contact.
                    val userId = contact?.transportId?.takeIf { WireFormat.isUserId(it) }
                    if (userId == null) {
                        AppLogger.w("Still offline for ${message.id}: no user-id")
                        break
                    }

                    // A successful send changes no stored state here; the message stays
                    // undelivered in the repository.
                    val result = transportManager.sendWithRetries(userId, message.encryptedPayload)

                    if (result.isFailure) {
                        AppLogger.w("Still offline for ${message.id}: ${result.exceptionOrNull()?.message}")
                        try {
                            transportManager.reconnectPeer(userId)
                        } catch (e: Exception) {
                            // best effort
                        }
                    } else {
                        AppLogger.i("Queued message ${message.id} on DC – wait peer ACK")
                    }
                } finally {
                    // Runs on success, failure and exceptions alike, so the id never stays in the
                    // set after its iteration.
                    inFlightIds -= message.id
                }
            }
        } catch (e: Exception) {
            // An exception from the repository or contact lookup ends the whole run; the outer
            // finally still releases the mutex.
            AppLogger.e("flushPendingQueue failed", throwable = e)
        } finally {
            flushMutex.unlock()
        }
    }

    /** Marks the chat as visible or hidden. */
    fun setChatActive(active: Boolean) {
        // Visible re-registers the contact and launches flushes; hidden also requests a flush and,
        // when KeyguardManager reports the device locked, starts the transport service and the
        // transport.
        activeChatTracker.setVisible(active)
        if (active) {
            activeChatTracker.setActiveContact(contactId)
            viewModelScope.launch { flushPendingQueue() }
            requestFlush()
        } else {
            requestFlush()
            val locked = (appContext.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isDeviceLocked
            if (locked) {
                val running = TransportForegroundService.running
                WireFormat.startTransportService(appContext)
                transportManager.startIfNeeded(null)
            }
        }
    }

    fun bindActivity(activity: FragmentActivity) {
        // Runs in viewModelScope, so the unlock is cancelled when the view model is cleared.
        viewModelScope.launch {
            unlockChat(activity)
        }
    }

    /**
     * Picks the decoded text first, then local plaintext, reply preview, search text, then "…".
     * The result goes through EditPayloadParser, newlines become spaces, it is trimmed and cut to
     * 80 characters, and blank becomes "…". Example: "Hi\nthere " gives "Hi there".
     */
    fun updatePreview(message: Message) {
        val decrypted = decryptedMutable.value[message.id]

        val preview = when (decrypted) {
            is TextMessage -> decrypted.value
            else -> message.localPlaintext?.toString(Charsets.UTF_8)
                ?: message.replyPreview
                ?: message.searchText
                ?: "…"
        }.let { text ->
            // Use the parsed body when the text is a structured payload
            EditPayloadParser.parse(text)?.body ?: text
        }
            .replace('\n', ' ')
            .trim()
            .take(80)
            .ifBlank { "…" }

        _sessionReady.value = LastPreview(message.id, preview)
    }

    /** After an unlock the messages are decoded again. */
    internal suspend fun refreshAfterUnlock() {
        // Clearing first makes non-text entries, which decryptAll otherwise keeps, decode anew.
        decryptedMutable.value = emptyMap()
        decryptAll()
    }

    /** Marks a message as the one the next text answers. */
    fun startReply(message: Message, preview: String) {
        _pendingAction.value = PendingReply(message.id, preview)
    }

    fun cancelReply() {
        _pendingAction.value = null
    }

    fun onDraftChanged(text: String) {
        draftMutable.value = text
    }

    /** Sends a text, as an answer to the pending reply when there is one. */
    fun sendMessage(text: String) {
        // Reply and draft are read and cleared synchronously, so the screen resets before the send
        // coroutine runs; with no pending reply both reply arguments are null.
        val reply = _pendingAction.value
        _pendingAction.value = null
        draftMutable.value = ""
        viewModelScope.launch {
            sendBytesCoroutine(text.toByteArray(Charsets.UTF_8), ContentType.TEXT, reply?.id, reply?.preview)
        }
    }

    internal suspend fun sendBytesCoroutine(
        payload: ByteArray,
        contentType: ContentType,
        replyToId: String?,
        replyPreview: String?
    ) = SendPairInviteJob(this, payload, contentType, replyToId, replyPreview).run()

    override fun onCleared() {
        activeChatTracker.setVisible(false)
        activeChatTracker.setActiveContact(null)
    }

    // ── Decryption ────────────────────────────────────────────────────────
    internal suspend fun decryptIncoming(message: Message): ChatMessage? {
        // Outgoing messages give null. Non-empty local plaintext is dispatched by content type,
        // and blank text becomes "(empty message)". Otherwise only placeholders are returned: one
        // when the encrypted payload starts with byte 0x02, another for anything else, and "(could
        // not decrypt)" after a logged exception.
        if (message.isOutgoing) return null
        return try {
            val local = message.localPlaintext
            if (local != null && local.isNotEmpty()) {
                return when (message.contentType) {
                    ContentType.TEXT -> TextMessage(
                        String(local, Charsets.UTF_8).ifBlank { "(empty message)" }
                    )
                    ContentType.IMAGE -> loadAttachment(local)
                    else -> parseFileMessage(local)
                }
            }
            val encryptedPayload = message.encryptedPayload
            if (encryptedPayload.isNotEmpty() && encryptedPayload[0] == 0x02.toByte()) {
                return TextMessage("(v2 decrypt failed on receive – reset sessions / re-pair)")
            }

            TextMessage("(unsupported message format – ask peer to update app)")
        } catch (e: Exception) {
            AppLogger.w("decryptIncomingSilent ${message.id}", throwable = e)
            TextMessage("(could not decrypt)")
        }
    }

    data class LastPreview(
        val id:String,
        val preview: String
    )

    /**
     * Matching is a case-insensitive suffix test: "Photo.JPG" gives image/jpeg, and any name
     * without a listed suffix gives application/octet-stream.
     */
    fun mimeTypeOf(name: String): String {
        val lower = name.lowercase()
        return when {
            lower.endsWith(".jpg") || lower.endsWith(".jpeg") -> "image/jpeg"
            lower.endsWith(".png") -> "image/png"
            lower.endsWith(".gif") -> "image/gif"
            lower.endsWith(".webp") -> "image/webp"
            lower.endsWith(".pdf") -> "application/pdf"
            lower.endsWith(".docx") ->
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            lower.endsWith(".doc") -> "application/msword"
            lower.endsWith(".xlsx") -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            lower.endsWith(".txt") -> "text/plain"
            lower.endsWith(".zip") -> "application/zip"
            lower.endsWith(".mp4") -> "video/mp4"
            else -> "application/octet-stream"
        }
    }

    /**
     * Null or empty input gives an entry with all three fields null. A payload under 800 bytes
     * that starts with OSMI_FILE: is taken as a path, and only the file's head is parsed for the
     * caption. Other payloads are parsed inline, and the decoded bytes are checked for the same
     * prefix. Decoded bytes over 80,000 are dropped: a 100,000-byte image yields
     * ImageMessage(null, null, mime).
     */
    internal fun loadAttachment(payload: ByteArray?): ImageMessage {
        if (payload == null || payload.isEmpty()) {
            return ImageMessage(null, null, null)
        }

        if (payload.size < 800) {
            val text = String(payload, Charsets.UTF_8)
            if (text.startsWith("OSMI_FILE:")) {
                val path = text.removePrefix("OSMI_FILE:")

                // Only the head of the stored file is needed for the caption
                val caption = try {
                    var head = ByteArray(4096)
                    // A single read fills at most 4096 bytes; when it returns a positive count the
                    // buffer is trimmed to it, otherwise the whole zeroed buffer is parsed.
                    val read = FileInputStream(File(path)).use { fis -> fis.read(head) }
                    if (read > 0) head = head.copyOf(read)
                    ImageDecoder.parseStored(head).second
                } catch (e: Exception) {
                    null
                }
                return ImageMessage(bytes = null, filePath = path, caption = caption)
            }
        }

        // Inline payload
        val (bytes, mime) = ImageDecoder.parseStored(payload)
        if (bytes.size < 800) {
            val text = String(bytes, Charsets.UTF_8)
            if (text.startsWith("OSMI_FILE:")) {
                return ImageMessage(null, text.removePrefix("OSMI_FILE:"), mime)
            }
        }
        return if (bytes.size > 80_000)
            ImageMessage(null, null, mime)
        else
            ImageMessage(bytes, null, mime)
    }

    // Payload layout: 2-byte big-endian name length, UTF-8 name, file bytes
    private fun splitFileHeader(bytes: ByteArray): Pair<String, ByteArray> {
        // Example: bytes 00 05 followed by "a.txt" and data give ("a.txt", data). A length of 0,
        // above 512, or running past the end returns "file.bin" with the bytes untouched.
        if (bytes.size < 2) return "file.bin" to bytes

        val nameLen = ((bytes[0].toInt() and 0xFF) shl 8) or (bytes[1].toInt() and 0xFF)

        if (nameLen !in 1..512 || 2 + nameLen > bytes.size) {
            return "file.bin" to bytes
        }

        val fileName = String(bytes, 2, nameLen, Charsets.UTF_8)
        val fileBytes = bytes.copyOfRange(2 + nameLen, bytes.size)

        return fileName to fileBytes
    }
    /**
     * A short payload with the OSMI_FILE: prefix is replaced by the whole file's bytes; a read
     * failure yields empty bytes, which splitFileHeader turns into "file.bin" with no content. A
     * blank name also becomes "file.bin".
     */
    private fun parseFileMessage(payload: ByteArray): FileMessage {

        val payloadBytes = if (payload.size < 800) {
            val txt = payload.toString(Charsets.UTF_8)

            if (txt.startsWith("OSMI_FILE:")) {
                try {
                    val file = File(txt.removePrefix("OSMI_FILE:"))
                    file.readBytes()
                } catch (e: Exception) {
                    AppLogger.w("file blob read", throwable = e)
                    ByteArray(0)
                }
            } else payload
        } else payload

        return try {
            val (fileName, fileBytes) = splitFileHeader(payloadBytes)
            FileMessage(fileBytes, fileName.ifBlank { "file.bin" })
        } catch (e: Exception) {
            FileMessage(payloadBytes, "file.bin")
        }
    }

    /**
     * Returns null without local plaintext. Unlike decryptIncoming it does not check direction and
     * adds no placeholder for blank text, and text goes through EditPayloadParser so the body is
     * shown.
     */
    internal fun decodeMessage(message: Message): ChatMessage? {
        val plain = message.localPlaintext ?: return null
        return when (message.contentType) {
            ContentType.TEXT -> {
                val text = String(plain, Charsets.UTF_8)
                TextMessage(EditPayloadParser.parse(text)?.body ?: text)
            }
            ContentType.IMAGE -> loadAttachment(plain)
            else -> parseFileMessage(plain)
        }
    }

    /**
     * Non-text bytes come back unchanged; text is replaced by the parsed body in UTF-8, or
     * returned as given when parsing yields no body.
     */
    internal fun normalizeText(plain: ByteArray, contentType: ContentType): ByteArray {
        if (contentType != ContentType.TEXT) return plain
        val json = plain.toString(Charsets.UTF_8)
        val body = EditPayloadParser.parse(json)?.body
        return body?.toByteArray(Charsets.UTF_8) ?: plain
    }
}
