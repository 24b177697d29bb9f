/*
 * Converts a value according to kind, for use as a function object. Bytes become two-digit hex,
 * and entries and chat models become keys or labels. Some kinds return Unit or the input. Any kind
 * not listed formats a security log entry. Each branch casts its argument, so a wrong type throws
 * ClassCastException.
 */
package app.data.keys

import android.util.Base64
import chat.model.ChatGroup
import chat.model.ChatInvite
import chat.model.Contact
import chat.model.GroupMember
import chat.model.GroupMessage
import chat.model.Message
import app.chat3.SecurityLogEntry
import app.functions.UnaryFunction
import app.logging.AppLogger
import kotlinx.coroutines.CoroutineDispatcher

class MappingFunction(@JvmField val kind: Int) : UnaryFunction {
    override fun invoke(o: Any?): Any? {
        when (kind) {
            // Upper-case hex, e.g. byte -1 gives "FF" because the formatter treats a negative byte
            // as unsigned; kinds 2, 3, 6, 19 and 20 give lower-case "ff".
            0 -> return String.format("%02X", o as Byte)
            1 -> {
                val entry = o as Map.Entry<*, *>
                // Key "a" with bytes {0} gives "a|AA=="; NO_WRAP keeps the result on one line.
                return (entry.key as String) + "|" + Base64.encodeToString(entry.value as ByteArray, Base64.NO_WRAP)
            }
            2 -> return String.format("%02x", o as Byte)
            3 -> return String.format("%02x", o as Byte)
            4 -> return Unit
            5 -> return o
            6 -> return String.format("%02x", o as Byte)
            7 -> {
                AppLogger.e("Nearby: discovery OK")
                return Unit
            }
            8 -> return (o as GroupMessage).id
            9 -> {
                // First visible character of the name, or "?" when there is none.
                val initial = (o as GroupMember).displayName.trim().take(1)
                return if (initial.isBlank()) "?" else initial
            }
            10 -> return (o as ChatInvite).id
            11 -> return Unit
            12 -> return "pin-" + (o as Message).id
            13 -> return "pout-" + (o as Message).id
            14 -> return "cl-" + (o as Message).id
            15 -> {
                // The contact id wins when both are present; if both are null, group!! throws
                // NullPointerException.
                val (contact, group) = @Suppress("UNCHECKED_CAST") (o as Pair<Contact?, ChatGroup?>)
                return if (contact != null) {
                    "c:" + contact.id
                } else {
                    "g:" + group!!.id
                }
            }
            16 -> return o as? CoroutineDispatcher
            17 -> return Unit
            18 -> {
                @Suppress("UNCHECKED_CAST")
                val entry = o as Map.Entry<String, Any?>
                // Keys shorter than 8 characters are kept whole.
                return entry.key.takeLast(8) + "=" + entry.value
            }
            19 -> return String.format("%02x", o as Byte)
            20 -> return String.format("%02x", o as Byte)
        }
        val entry = o as SecurityLogEntry
        // Newlines become spaces and text is cut to 400 characters, so each entry stays on one
        // tab-separated line.
        val message = entry.message.replace('\n', ' ').take(400)
        return "${entry.timeMs}\t${entry.level}\t${entry.tag}\t$message"
    }
}
