/*
 * Bridges OkHttp callbacks and plain function calls into coroutine and view-model work through one
 * class whose three constructor values change meaning by path. The Callback methods treat target
 * as a suspended continuation and resume it with the response or the IOException. invoke either
 * cancels an OkHttp call or launches a message update, as chosen by kind.
 */
package app.imageloader

import app.chat2.ChatViewModel
import app.chat2.updateMessage
import androidx.lifecycle.viewModelScope
import chat.model.Message
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

internal class CallbackDispatcher(
    private val receiver: Any?,
    private val kind: Int,
    private val target: Any?,
) : Callback, (Any?) -> Any {
    override fun onResponse(
        call: Call,
        response: Response,
    ) {
        @Suppress("UNCHECKED_CAST")
        val cont = target as CancellableContinuation<Any?>
        // The response is passed on as is, and nothing here closes it.
        cont.resumeWith(Result.success(response))
    }

    override fun onFailure(
        call: Call,
        e: IOException,
    ) {
        // A failure resumes target with the exception only while the call is not canceled;
        // otherwise nothing is resumed here.
        if (!call.isCanceled()) {
            @Suppress("UNCHECKED_CAST")
            val cont = target as CancellableContinuation<Any?>
            cont.resumeWith(Result.failure(e))
        }
    }

    override fun invoke(value: Any?): Any =
        when (kind) {
            0 -> {
                // Kind 0 cancels the receiver call and swallows any Throwable from it.
                try {
                    (receiver as Call).cancel()
                } catch (ignored: Throwable) {
                }
                Unit
            }

            else -> {
                // Any kind other than 0 expects value, receiver and target to be a String, a
                // ChatViewModel and a Message; a mismatch throws ClassCastException before
                // anything is launched.
                val content = value as String
                val viewModel = receiver as ChatViewModel
                val message = target as Message
                viewModel.viewModelScope.launch { viewModel.updateMessage(message, content) }
                Unit
            }
        }
}
