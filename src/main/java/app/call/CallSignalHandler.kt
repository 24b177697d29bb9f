/*
 * Routes each incoming call signal by its type. An offer either rings or is refused. Answers and
 * ICE candidates are posted to the main handler as PeerRunnable, with mode 0 for an answer and 1
 * for a candidate. A hangup ends the call only when it comes from the current peer. Any other
 * message is ignored.
 */
package app.call

import android.media.RingtoneManager
import app.signal.CallAnswerMessage
import app.signal.CallHangupMessage
import app.signal.CallIceMessage
import app.signal.CallOfferMessage
import app.signal.SignalMessage
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/** The call signalling handler (EventHandler mode 0): offers ring, answers and candidates go to PeerRunnable, a hangup ends the call. */
class CallSignalHandler(val controller: CallController) : FlowCollector<SignalMessage> {

    override suspend fun emit(message: SignalMessage) {
        if (message is CallOfferMessage) {
            // An offer from the peer already shown passes this check, so a repeated offer from the
            // same caller rings again instead of being refused.
            if (controller.ui.value.phase != CallStatus.IDLE && message.from != controller.ui.value.peerId) {
                // Busy with another peer: reject the new offer.
                controller.send(CallHangupMessage(controller.selfId(), message.from))
                return
            }
            // This is kept on the controller, and each later accepted offer overwrites it.
            controller.pendingOffer = message
            val callerName = controller.displayNameFor(message.from)
            controller.setUi(
                CallUi(
                    phase = CallStatus.RINGING,
                    peerId = message.from,
                    name = callerName,
                    avatarPath = controller.avatarPathFor(message.from),
                    video = message.video,
                    outgoing = false,
                    status = "Incoming call"
                )
            )
            // Any ringtone still playing is stopped first, so that two never sound at once.
            controller.stopRingtone()
            try {
                val defaultUri = RingtoneManager.getDefaultUri(1)
                controller.ringtone = RingtoneManager.getRingtone(controller.context, defaultUri)
                controller.ringtone?.play()
            } catch (e: Exception) {
                // A ringtone failure is only logged, and the notification below still shows.
                Timber.i(e, "ringtone")
            }
            controller.showNotification(callerName, true)
            Timber.e("Incoming call from " + message.from + " video=" + message.video)
        } else if (message is CallAnswerMessage) {
            controller.mainHandler.post(PeerRunnable(controller, message, 0))
        } else if (message is CallIceMessage) {
            controller.mainHandler.post(PeerRunnable(controller, message, 1))
        } else if (message is CallHangupMessage && message.from == controller.ui.value.peerId) {
            controller.endCall(true)
        }
    }
}
