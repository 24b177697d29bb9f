package app.imageloader

import Q3.T4_2
import app.chat2.ChatViewModel
import app.chat2.UpdateMessageCoroutine
import androidx.lifecycle.S_2
import chat.model.Message
import k5.h_2
import k5.x_2
import t5.e_2
import t5.u_2
import x5.i_2
import java.io.IOException

/**
 * One class serves two roles chosen by kind: a network callback that resumes target, and a
 * one-argument function.
 */
internal class CallbackDispatcher(
    private val receiver: Any?,
    private val kind: Int,
    private val target: Any?,
) : e_2, (Any?) -> Any {
    override fun a(
        call: i_2,
        response: u_2,
    ) {
        // A success always resumes target with the raw response.
        val cont = target as h_2
        cont.h(response)
    }

    override fun c(
        call: i_2,
        e: IOException,
    ) {
        // A failure resumes target with T4_2.a(e) only while call.Y is false; otherwise nothing is
        // resumed here.
        if (!call.Y) {
            val cont = target as h_2
            cont.h(T4_2.a(e))
        }
    }

    override fun invoke(value: Any?): Any =
        when (kind) {
            0 -> {
                // Kind 0 calls d on receiver and swallows any Throwable from it.
                try {
                    (receiver as i_2).d()
                } catch (ignored: Throwable) {
                }
                Unit
            }

            else -> {
                // Every kind other than 0 treats value as the new String content for the target
                // message.
                val content = value as String
                val viewModel = receiver as ChatViewModel
                val message = target as Message
                x_2.t(
                    S_2.i(viewModel),
                    null,
                    null,
                    UpdateMessageCoroutine(message, null, content, viewModel),
                    3,
                )
                Unit
            }
        }
}
