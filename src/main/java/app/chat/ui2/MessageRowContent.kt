package app.chat.ui2

import android.content.Context
import app.chat2.ChatMessage
import app.chat2.ChatViewModel
import chat.model.Message

/**
 * Row content for one message. Its four untyped arguments are cast to fixed types, so a caller
 * passing other types gets a ClassCastException.
 */
class MessageRowContent(
    private val items: List<Message>,
    private val isOutgoing: Boolean,
    private val actions: ChatViewModel,
    private val contentsById: t0.U_2<Map<String, ChatMessage>>,
    private val selectedIds: t0.U_2<Map<String, String>>,
    private val fragment: androidx.fragment.app.s_2?,
    private val context: Context,
    private val previewTexts: t0.U_2<Map<String, String>>,
    private val isExpanded: t0.U_2<Boolean>,
    private val onPlayA: t0.U_2<Any?>,
    private val onPlayB: t0.U_2<Any?>
) : kotlin.jvm.internal.m_2<Any>(4), b5.g_2<Any?, Any?, Any?, Any?, Any> {

    override fun d(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any {
        val itemScope = p1 as d0.b_2
        // The index goes straight into items[index], so it must lie in 0 until items.size or an
        // IndexOutOfBoundsException is thrown.
        val index = (p2 as Number).toInt()
        val composer = p3 as t0.o_2
        val changedFlags = (p4 as Number).toInt()
        var dirty = changedFlags
        // The low two bits get 4 or 2 only when the caller left them clear. The 0x30 bits below
        // get 32 or 16 the same way.
        if ((changedFlags and 6) == 0) {
            dirty = (if (composer.f(itemScope)) 4 else 2) or changedFlags
        }
        if ((changedFlags and 0x30) == 0) {
            dirty = dirty or (if (composer.d(index)) 32 else 16)
        }
        // 0x93 masks bits 0x80, 0x10, 0x02 and 0x01. It equals 146 (0x92) only when bit 0x01 is
        // clear and the other three are set.
        if ((dirty and 0x93) == 146 && composer.C()) {
            composer.Q()
        } else {
            val message = items[index]

            composer.V(2024122627)

            // messages tagged as call-log entries are rendered as plain text
            val callLogMessage = message.j?.takeIf { it.startsWith("CALLLOG:") }
                ?.removePrefix("CALLLOG:")

            // A value that is exactly "CALLLOG:" still leaves a non-null empty string, so an empty
            // text row is drawn.
            if (callLogMessage != null) {
                composer.V(2024202761)
                val modifier = androidx.compose.foundation.layout.b_2.j(
                    androidx.compose.foundation.layout.c_2.a, 0.0f, 6f, 1
                )
                val textStyle = (composer.k(q0.d2_2.a) as q0.c2_2).n
                q0.V1_2.b(
                    callLogMessage,
                    modifier,
                    (composer.k(q0.Z_2.a) as q0.X_2).s,
                    0L,
                    null,
                    null,
                    null,
                    0L,
                    null,
                    y1.i_2(3),
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    textStyle,
                    composer,
                    48,
                    0,
                    65016
                )
                composer.p(false)
            } else {
                composer.V(2004974133)

                // Both lookups yield null when message.a has no entry, and that null is passed
                // through to W_2.b.
                val contentMessage = contentsById.value[message.a]
                val previewText = previewTexts.value[message.a]

                composer.V(2004980532)
                val onSend = composer.h(actions) or composer.h(message)
                var sendLambda = composer.L()
                // The stored lambda is rebuilt when an input reports true or the slot still holds
                // t0.l_2.a. Otherwise the earlier instance is reused.
                if (onSend || sendLambda == t0.l_2.a) {
                    sendLambda = b3.e_2(actions, 1, message)
                    composer.f0(sendLambda)
                }
                composer.p(false)

                composer.V(2004983387)
                val readLambda = composer.h(actions) or composer.h(message)
                var onReadLambda = composer.L()
                if (readLambda || onReadLambda == t0.l_2.a) {
                    onReadLambda = A5.l_2(actions, 1, message)
                    composer.f0(onReadLambda)
                }
                composer.p(false)

                composer.V(2004985584)
                val expandLambda = composer.h(message)
                var onExpandLambda = composer.L()
                if (expandLambda || onExpandLambda == t0.l_2.a) {
                    onExpandLambda = A5.l_2(message, 2, isExpanded)
                    composer.f0(onExpandLambda)
                }
                composer.p(false)

                composer.V(2004987683)
                // Any one of these five inputs reporting true rebuilds the click lambda.
                val actionLambda = composer.f(contentsById)
                val actionLambda2 = actionLambda or composer.h(message)
                val actionLambda3 = actionLambda2 or composer.f(selectedIds)
                val actionLambda4 = actionLambda3 or composer.h(fragment)
                val actionLambda5 = actionLambda4 or composer.h(actions)
                var onClickLambda = composer.L()
                if (actionLambda5 || onClickLambda == t0.l_2.a) {
                    onClickLambda = b6.l_2(message, fragment, actions, contentsById, selectedIds)
                    composer.f0(onClickLambda)
                }
                composer.p(false)

                composer.V(2005001471)
                val longClickLambda = composer.h(actions) or composer.h(context)
                var onLongClickLambda = composer.L()
                if (longClickLambda || onLongClickLambda == t0.l_2.a) {
                    onLongClickLambda = F_2(actions, 0, context)
                    composer.f0(onLongClickLambda)
                }
                // No input is compared here. The value from r_2 is built once, while the slot
                // holds t0.l_2.a, and kept after that.
                var onClickLabel = p2.r_2.a(2005017794, composer, false)
                if (onClickLabel == t0.l_2.a) {
                    onClickLabel = r_2(onPlayA, onPlayB, 1)
                    composer.f0(onClickLabel)
                }
                composer.p(false)

                // Each stored value is cast to a b5 type, so a slot holding something else throws
                // ClassCastException.
                W_2.b(
                    message,
                    contentMessage,
                    previewText,
                    isOutgoing,
                    sendLambda as b5.c_2,
                    onReadLambda as b5.a_2,
                    onExpandLambda as b5.a_2,
                    onClickLambda as b5.a_2,
                    onLongClickLambda as b5.e_2,
                    onClickLabel as b5.e_2,
                    composer,
                    805306368
                )
                composer.p(false)
            }
            // Every composer.V in this block is matched by one composer.p(false) on each branch.
            composer.p(false)
        }
        return Unit
    }
}
