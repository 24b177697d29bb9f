/*
 * Holds at most one call at a time in a state flow that the call screen collects, and drives
 * WebRTC from it. An outgoing call builds the factory, a peer connection and local tracks, then
 * hands offer creation to CallOfferObserver; an incoming offer kept in pendingOffer is applied by
 * answer() through AnswerSdpObserver. Those observers call back into selfId, send, setUi,
 * flushPending and fail. ICE candidates that arrive early wait in a synchronized list until
 * flushPending drains it. Every end path goes through endCall, which releases the connection and
 * launches the call-log write.
 */
package app.call

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.Ringtone
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.chat.UserProfileStore
import app.chat.dao.ContactDao
import app.chat.dao.MessageDao
import app.chat3.ContactPhotoStore
import app.data.session.LicenseManager
import app.logging.AppLogger
import app.signal.CallHangupMessage
import app.signal.CallOfferMessage
import app.signal.SignalClient
import app.signal.SignalMessage
import chat.model.Contact
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.webrtc.AudioTrack
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SessionDescription
import org.webrtc.VideoTrack
import java.util.Collections
import java.util.Locale

/**
 * The one voice or video call of the app, over the signalling socket (call_offer, call_answer,
 * call_ice, call_hangup). [ui] is what the call screen shows; its phase runs IDLE → RINGING →
 * IN_CALL and back to IDLE when the call ends, and every end writes a CALLLOG: message row.
 */
class CallController(
    val context: Context,
    val signal: SignalClient,
    val profileStore: UserProfileStore,
    val licenseManager: LicenseManager,
    val contactDao: ContactDao,
    val messageDao: MessageDao,
    val contactPhotoStore: ContactPhotoStore,
) {
    /**
     * Runs name and avatar lookups, call setup and call-log writes off the main thread; the
     * SupervisorJob keeps one failed child from cancelling the others.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * CallSignalHandler posts answer and candidate handling onto this main-thread handler.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Only setUi writes this; the read-only ui view is what the call screen collects.
     */
    private val _ui = MutableStateFlow(CallUi())
    val ui: StateFlow<CallUi> = _ui.asStateFlow()

    /** The offer that rings now; answer() answers it. */
    @Volatile var pendingOffer: CallOfferMessage? = null
    /**
     * Set by CallSignalHandler when an offer rings; stopRingtone stops it and clears the field.
     */
    var ringtone: Ringtone? = null
    /** When ICE first connected, 0 until then; the call log's duration runs from here. */
    @Volatile var connectedAt: Long = 0L

    /**
     * Built on first use by initPeerConnectionFactory and kept; release() leaves it in place, so
     * later calls reuse it.
     */
    var factory: PeerConnectionFactory? = null
    /**
     * The connection of the current call; release() nulls the field before disposing the object.
     */
    @Volatile var peerConnection: PeerConnection? = null
    /** Set once the remote description is applied; candidates wait in [pendingIceCandidates] until then. */
    @Volatile var remoteDescriptionSet: Boolean = false
    /**
     * Multi-step work locks the list itself: flushPending copies and clears inside one
     * synchronized block, so no candidate is added between the copy and the clear.
     */
    val pendingIceCandidates: MutableList<IceCandidate> = Collections.synchronizedList(ArrayList())
    var audioTrack: AudioTrack? = null
    var videoTrack: VideoTrack? = null

    init {
        // Starts the call loop as soon as the controller exists, handing it this controller.
        scope.launch(block = CallLoopStartJob(this))
    }

    fun setUi(state: CallUi) {
        _ui.value = state
    }

    /**
     * Prefers the signalling client's id; when that is blank it falls back to the profile's user
     * id.
     */
    fun selfId(): String = signal.localId.ifBlank { profileStore.profileFlow.value.userId }

    fun send(message: SignalMessage) = signal.send(message)

    /**
     * Uses the matched contact's display name unless it is missing or blank, else the raw peer id.
     */
    suspend fun displayNameFor(peerId: String): String =
        findCall(peerId)?.displayName?.takeIf { it.isNotBlank() } ?: peerId

    /**
     * Looks the photo up under the matched contact's id when there is one, else under the peer id
     * itself.
     */
    suspend fun avatarPathFor(peerId: String): String? =
        contactPhotoStore.getPhotoPath(findCall(peerId)?.id ?: peerId)

    /** From a contact row: asks for the microphone (and camera for video) first, else calls. */
    fun startCall(context: Context, contact: Contact, permissionLauncher: ActivityResultLauncher<String>, selectedTab: MutableState<*>, video: Boolean) {
        // A video call needs both permissions, a voice call only the microphone.
        val needed = if (video) listOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA) else listOf(Manifest.permission.RECORD_AUDIO)
        // Only the first missing permission is requested, and this call returns without dialling,
        // so placing the call takes another startCall.
        val missing = needed.firstOrNull { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
        if (missing != null) {
            permissionLauncher.launch(missing)
            return
        }
        // Dials the transport id, or the contact id when the transport id is blank.
        startCall(contact.transportId.ifBlank { contact.id }, video)
    }

    /** Outgoing call: rings the peer with a call_offer once the local description is set. */
    fun startCall(peerId: String, video: Boolean) {
        // Ignored unless idle, so a second call cannot replace one that rings or runs.
        if (ui.value.phase != CallStatus.IDLE) return
        // The ringing screen shows at once, with the peer id as the name until the lookup below
        // replaces it.
        setUi(CallUi(phase = CallStatus.RINGING, peerId = peerId, name = peerId, video = video, outgoing = true, status = "Calling"))
        scope.launch {
            val name = displayNameFor(peerId)
            val avatar = avatarPathFor(peerId)
            // The looked-up name and avatar are applied only while the UI still shows this peer,
            // so a state that has moved on meanwhile is kept.
            if (ui.value.peerId == peerId) setUi(ui.value.copy(name = name, avatarPath = avatar))
            try {
                initPeerConnectionFactory()
                val pc = createPeerConnection(peerId)
                addLocalTracks(pc, video)
                // Returns at once; the observer chain continues the setup on WebRTC callbacks and
                // reports errors through fail.
                pc.createOffer(CallOfferObserver(this@CallController, pc, peerId, video), MediaConstraints())
            } catch (e: Exception) {
                AppLogger.e("startCall", e)
                // Any setup exception, including a null connection from createPeerConnection, ends
                // the call through fail.
                fail(e.message)
            }
        }
    }

    /** Answers the ringing offer: applies it, then AnswerSdpObserver sends the call_answer. */
    fun answer() {
        // Without a stored offer there is nothing to answer.
        val offer = pendingOffer ?: return
        // Only an incoming call that still rings can be answered; an outgoing ring or a connected
        // call is left alone.
        if (ui.value.phase != CallStatus.RINGING || ui.value.outgoing) return
        stopRingtone()
        // Only the status changes here; the phase stays RINGING.
        setUi(ui.value.copy(status = "Connecting"))
        try {
            initPeerConnectionFactory()
            val pc = createPeerConnection(offer.from)
            addLocalTracks(pc, offer.video)
            // Wraps the offer's SDP text as an OFFER description; the observer's first
            // onSetSuccess then creates the answer.
            pc.setRemoteDescription(AnswerSdpObserver(pc, this, offer), SessionDescription(SessionDescription.Type.OFFER, offer.sdp))
        } catch (e: Exception) {
            // Any failure while building the connection ends the call. e.message may be null.
            AppLogger.e("answerOffer", e)
            fail(e.message)
        }
    }

    /**
     * Counts as a local end, so endCall sends call_hangup to the peer; the call screen's Decline
     * uses it too.
     */
    fun hangUp() = endCall(false)

    fun toggleMute() {
        // Computed once and used for both the track and the UI so they agree. With no audio track
        // yet only the flag changes, and addLocalTracks applies it when the track is made.
        val muted = !ui.value.muted
        audioTrack?.setEnabled(!muted)
        setUi(ui.value.copy(muted = muted))
    }

    fun toggleSpeaker() {
        val speaker = !ui.value.speaker
        // Switches the system audio route first, then records the new flag.
        applySpeaker(speaker)
        setUi(ui.value.copy(speaker = speaker))
    }

    fun applySpeaker(on: Boolean) {
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Communication mode is set on every toggle, before the speakerphone flag.
        audio.mode = AudioManager.MODE_IN_COMMUNICATION
        audio.isSpeakerphoneOn = on
    }

    fun stopRingtone() {
        // A stop error is only logged; the field is cleared either way, so calling this with no
        // ringtone does nothing.
        try {
            ringtone?.stop()
        } catch (e: Exception) {
            AppLogger.w("ringtone stop", e)
        }
        ringtone = null
    }

    fun showNotification(name: String, incoming: Boolean) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist from API 26; creating the same channel id again on every notification
        // does not duplicate it.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Calls", NotificationManager.IMPORTANCE_HIGH))
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(if (incoming) android.R.drawable.sym_call_incoming else android.R.drawable.sym_call_outgoing)
            .setContentTitle(name)
            .setContentText(if (incoming) "Incoming call" else "Call")
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setOngoing(true)
            .build()
        // Posting can throw SecurityException when notifications are not permitted; the call goes
        // on without the notification.
        try {
            manager.notify(NOTIFICATION_ID, notification)
        } catch (e: SecurityException) {
            AppLogger.w("call notification", e)
        }
    }

    fun initPeerConnectionFactory() {
        // Later calls reuse the factory built the first time.
        if (factory != null) return
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions())
        // Video codecs are set up without a shared EGL context.
        factory = PeerConnectionFactory.builder()
            .setVideoEncoderFactory(DefaultVideoEncoderFactory(null, true, true))
            .setVideoDecoderFactory(DefaultVideoDecoderFactory(null as EglBase.Context?))
            .createPeerConnectionFactory()
    }

    /** TURN only with the licence's credentials; without them the call goes without TURN. */
    fun createPeerConnection(peerId: String): PeerConnection {
        val servers = ArrayList<PeerConnection.IceServer>()
        // TURN servers come only from stored licence credentials that pass isValid.
        val creds = licenseManager.loadTurnCredentials()
        if (creds != null && creds.isValid()) {
            // distinct() keeps the same URL from being added twice.
            for (url in licenseManager.turnUrlsFor(creds.turnUrls).distinct()) {
                servers.add(PeerConnection.IceServer.builder(url).setUsername(creds.turnUsername).setPassword(creds.turnPassword).createIceServer())
            }
        } else {
            AppLogger.w("Call without TURN – activate license for internet relay")
        }
        val config = PeerConnection.RTCConfiguration(servers)
        config.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
        // A null from the factory becomes an exception, which startCall and answer turn into fail.
        val pc = factory!!.createPeerConnection(config, CallPeerObserver(this, peerId))
            ?: throw IllegalStateException("createPeerConnection returned null")
        // Each new connection starts with no remote description and an empty candidate queue, so
        // nothing from an earlier call carries over.
        remoteDescriptionSet = false
        synchronized(pendingIceCandidates) { pendingIceCandidates.clear() }
        peerConnection = pc
        return pc
    }

    fun addLocalTracks(pc: PeerConnection, video: Boolean) {
        val f = factory!!
        // Audio is always sent; its enabled flag follows the current mute state, so a mute chosen
        // before the track exists still holds.
        val audio = f.createAudioTrack("call-audio", f.createAudioSource(MediaConstraints()))
        audio.setEnabled(!ui.value.muted)
        // Audio and video join the same stream id, "call".
        pc.addTrack(audio, listOf("call"))
        audioTrack = audio
        if (video) {
            // A video track is added only for video calls; false marks the source as not a
            // screencast.
            val camera = f.createVideoTrack("call-video", f.createVideoSource(false))
            pc.addTrack(camera, listOf("call"))
            videoTrack = camera
        }
    }

    /** Adds the candidates that arrived before the remote description. */
    fun flushPending() {
        // Without a connection the queue is left as it is.
        val pc = peerConnection ?: return
        // Copies and clears under the lock, then adds outside it, so addIceCandidate never runs
        // while the list is locked.
        val queued = synchronized(pendingIceCandidates) {
            ArrayList(pendingIceCandidates).also { pendingIceCandidates.clear() }
        }
        for (candidate in queued) pc.addIceCandidate(candidate)
    }

    fun fail(reason: String?) {
        AppLogger.w("Call failed: $reason")
        // A null reason shows as "Call failed"; the end counts as local, so the peer still gets a
        // hangup.
        endCall(false, reason ?: "Call failed")
    }

    /**
     * Ends the call: tells the peer unless it was the peer that hung up, writes the call log row
     * and returns to IDLE with [status] as the last word.
     */
    fun endCall(remote: Boolean, status: String = "") {
        val state = ui.value
        // A second end, such as a fail after hangUp, does nothing once the phase is IDLE.
        if (state.phase == CallStatus.IDLE) return
        // When the peer hung up there is no one to tell.
        if (!remote) send(CallHangupMessage(selfId(), state.peerId))
        stopRingtone()
        // The note is built before release(), which resets connectedAt to 0 and would turn every
        // call into a missed or unanswered one.
        val note = callNote(state)
        release()
        // Replaces the whole state with a fresh CallUi that keeps only the status.
        setUi(CallUi(status = status))
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(NOTIFICATION_ID)
        AppLogger.e("Call with ${state.peerId} ended remote=$remote: $note")
        // The log write runs on the IO scope with values taken from the state captured before the
        // reset.
        scope.launch { logCall(state.peerId, note, state.outgoing) }
    }

    private fun callNote(state: CallUi): String {
        val kind = if (state.video) "Video call" else "Voice call"
        val started = connectedAt
        // A call connected 125 s ago gives 125 / 60 = 2 and 125 % 60 = 5, so "Voice call 2:05".
        // Never connected: outgoing gives "Video call, no answer", incoming "Missed voice call".
        return when {
            started > 0L -> {
                val seconds = (System.currentTimeMillis() - started) / 1000
                // Locale.US keeps the digits and format the same on every device language.
                String.format(Locale.US, "%s %d:%02d", kind, seconds / 60, seconds % 60)
            }
            state.outgoing -> "$kind, no answer"
            else -> "Missed ${kind.lowercase(Locale.US)}"
        }
    }

    private fun release() {
        // Takes the connection out of the field before disposing it; a dispose error is only
        // logged and the reset below still runs.
        val pc = peerConnection
        peerConnection = null
        try {
            pc?.dispose()
        } catch (e: Exception) {
            AppLogger.w("call dispose", e)
        }
        // Clears each per-call field so the next call starts fresh; the factory is kept.
        audioTrack = null
        videoTrack = null
        pendingOffer = null
        remoteDescriptionSet = false
        connectedAt = 0L
        synchronized(pendingIceCandidates) { pendingIceCandidates.clear() }
    }

    companion object {
        /**
         * One channel and one notification id shared by showNotification and endCall's cancel, so
         * a new call notification replaces the previous one.
         */
        const val CHANNEL_ID = "calls"
        const val NOTIFICATION_ID = 4711
    }
}
