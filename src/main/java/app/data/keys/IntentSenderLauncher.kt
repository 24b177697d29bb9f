/*
 * Launches the IntentSender of a PendingIntent argument from the given activity, with request code
 * 7142 and no fill-in intent or flags.
 */
package app.data.keys

import android.app.PendingIntent
import app.functions.UnaryFunction
import si.privarex.securechat.auth.FidoLockActivity

class IntentSenderLauncher(@JvmField val activity: FidoLockActivity, @JvmField val kind: Int) : UnaryFunction {
    override fun invoke(value: Any?): Any? {
        // Any argument that is not a PendingIntent throws ClassCastException.
        val pendingIntent = value as PendingIntent
        return when (kind) {
            0 -> activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 7142, null, 0, 0, 0)
            else -> activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 7142, null, 0, 0, 0)
        }
    }
}
