package app.chat.ui2

import chat.model.Message
import android.content.Context
import app.chat2.ChatViewModel
import app.chat2.ChatMessage
import app.chat2.TextMessage
import java.nio.charset.Charset
import java.util.Locale

class SearchableMessageList(
    private val lazyListState: d0.z_2,
    private val contentsById: t0.U_2<Map<String, ChatMessage>>,
    private val previewTexts: t0.U_2<Map<String, String>>,
    private val selectionMode: Boolean,
    private val callbacks: ChatViewModel,
    private val isUnlocked: t0.U_2<Boolean>,
    private val fragment: androidx.fragment.app.s_2?,
    private val context: Context,
    private val isSearchVisible: t0.U_2<Boolean>,
    private val searchQuery: t0.U_2<String>,
    private val messages: t0.U_2<List<Message>>,
    private val selectedMessage: t0.U_2<Message?>,
    private val onPlayA: t0.U_2<Any?>,
    private val onPlayB: t0.U_2<Any?>
) : b5.f_2<Any?, Any?, Any?, Any> {

    /**
     * The three untyped arguments are cast to padding, composer and flags. Other types throw
     * ClassCastException.
     */
    override fun b(p1: Any?, p2: Any?, p3: Any?): Any {
        val paddingValues = p1 as c0.M_2
        val composer = p2 as t0.o_2
        val changedFlags = (p3 as Number).toInt()

        var dirty = changedFlags
        if ((changedFlags and 6) == 0) {
            dirty = changedFlags or (if (composer.f(paddingValues)) 4 else 2)
        }
        // 0x13 masks bits 0x10, 0x02 and 0x01. The value 18 (0x12) means bit 0x01 is clear and
        // both others are set.
        if ((dirty and 0x13) == 18 && composer.C()) {
            composer.Q()
        } else {
            val baseModifier = F0.n_2.K
            val scrollModifier = androidx.compose.foundation.layout.b_2.g(
                androidx.compose.foundation.layout.c_2.b, paddingValues
            )
            val columnMetrics = c0.t_2.a(c0.l_2.c, F0.b_2.W, composer, 0)
            val compoundKey = composer.P
            val localMap = composer.m()
            val updatedState = F0.a_2.d(scrollModifier, composer)

            // emit the column layout node
            val nodeFactory = e1.j.b
            composer.Z()
            if (composer.O) {
                composer.l(nodeFactory)
            } else {
                composer.i0()
            }
            t0.d_2.T(e1.j.f, columnMetrics, composer)
            t0.d_2.T(e1.j.e, localMap, composer)
            val setCompositeKeyHash = e1.j.g
            // The key is written when composer.O is true or when the stored value differs from
            // compoundKey.
            if (composer.O || composer.L() != compoundKey) {
                A.t_2.p(compoundKey, composer, compoundKey, setCompositeKeyHash)
            }
            t0.d_2.T(e1.j.d, updatedState, composer)

            composer.V(522038908)
            val shouldShowSearchField = isSearchVisible.value
            if (shouldShowSearchField) {
                val queryText = searchQuery.value
                val modifier = androidx.compose.foundation.layout.b_2.i(
                    androidx.compose.foundation.layout.c_2.a, 12f, 4f
                )

                composer.V(522041617)
                // No input is compared, so the handler built from searchQuery is created once and
                // reused.
                var onQueryChanged = composer.L()
                if (onQueryChanged == t0.l_2.a) {
                    val newQueryHandler = q_2(searchQuery, 1)
                    composer.f0(newQueryHandler)
                    onQueryChanged = newQueryHandler
                }
                composer.p(false)

                val placeholder = c_2.p
                val leadingIcon = B0.h_2.b(65892205, p_2(isUnlocked, 3), composer)
                q0.g1.a(
                    queryText, onQueryChanged as b5.c_2, modifier, true, false, null, placeholder, leadingIcon, null,
                    null, null, null, null, false, null, null, null, true, 0, 0, null, null,
                    null, composer, 14159280, 12582912, 0, 8257328
                )
                // The hint appears only while the search field is visible and the chat is locked.
                if (!isUnlocked.value) {
                    val hintModifier = androidx.compose.foundation.layout.b_2.i(baseModifier, 16f, 4f)
                    val hintStyle = (composer.k(q0.d2_2.a) as q0.c2_2).o
                    q0.V1_2.b(
                        "Unlock the chat (tap a message or use biometric) to search message text.",
                        hintModifier,
                        (composer.k(q0.Z_2.a) as q0.X_2).s,
                        0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, hintStyle,
                        composer, 54, 0, 65528
                    )
                }
            }
            composer.p(false)

            // Trimming and Locale.ROOT lowercasing turn "  Hello " into "hello", which matches
            // "Say HELLO". A query of only spaces becomes empty, so no filtering happens.
            val trimmedQuery = searchQuery.value.trim().lowercase(Locale.ROOT)

            // message text can only be searched while the chat is unlocked
            val filteredMessages = if (isUnlocked.value && trimmedQuery.isNotEmpty()) {
                messages.value.filter {
                    val chatMessage = contentsById.value[it.a]
                    // Text from a TextMessage is preferred. The raw bytes are used only when it.c
                    // is true. A message with neither is dropped from the results.
                    val textContent = (chatMessage as? TextMessage)?.a
                    val byteContent = it.i?.takeIf { _ -> it.c }?.let { str ->
                        String(str, Charset.forName("UTF-8"))
                    }
                    val textToSearch = textContent ?: byteContent
                    textToSearch?.lowercase(Locale.ROOT)?.let { textLower ->
                        textLower.contains(trimmedQuery)
                    } ?: false
                }
            } else {
                messages.value
            }

            val messageListModifier = c0.w_2.b().j(androidx.compose.foundation.layout.c_2.a)
            val contentPadding = c0.O_2(16f, 16f, 16f, 16f)
            val itemSpacing = c0.i_2(8f)

            composer.V(522106126)
            val listChanged = composer.h(filteredMessages) or composer.f(contentsById) or
                composer.f(previewTexts) or composer.g(selectionMode) or composer.h(callbacks) or
                composer.f(isUnlocked) or composer.h(fragment) or composer.h(context)
            var listContent = composer.L()
            // The list content is rebuilt whenever any of the compared inputs reports true,
            // including the filtered list itself.
            if (listChanged || listContent == t0.l_2.a) {
                listContent = E_2(
                    filteredMessages, selectionMode, callbacks, contentsById, isUnlocked, fragment, context,
                    previewTexts, selectedMessage, onPlayA, onPlayB
                )
                composer.f0(listContent)
            }
            composer.p(false)
            Q3.o7.a(
                messageListModifier, lazyListState, contentPadding, true, itemSpacing, null, null, false,
                listContent as b5.c_2, composer, 28032, 224
            )
            composer.p(true)

            // dialog for the selected message
            val message = selectedMessage.value
            if (message != null) {
                val messageId = message.a
                // If there is no TextMessage for the id, the message bytes are decoded as UTF-8.
                // If neither exists, the field starts empty.
                val editText = (contentsById.value[messageId] as? TextMessage)?.a
                    ?: message.i?.let { bytes -> String(bytes, Charset.forName("UTF-8")) }

                composer.V(522183574)
                val idChanged = composer.f(messageId)
                var editState = composer.L()
                // The edit state is keyed on messageId. Selecting another message resets the text,
                // while the same id keeps unsaved edits.
                if (idChanged || editState == t0.l_2.a) {
                    editState = t0.d_2.L(editText ?: "", t0.O_2.P)
                    composer.f0(editState)
                }
                @Suppress("UNCHECKED_CAST")
                val editTextState = editState as t0.U_2<String>
                // The dismiss handler is built once from selectedMessage with no input check.
                var onDismiss = p2.r_2.a(522187312, composer, false)
                if (onDismiss == t0.l_2.a) {
                    onDismiss = e_2(selectedMessage, 7)
                    composer.f0(onDismiss)
                }
                composer.p(false)

                val confirmButton = B0.h_2.b(
                    1084241053, o_2(message, callbacks, editTextState, selectedMessage), composer
                )
                val dismissButton = B0.h_2.b(-2117940961, p_2(selectedMessage, 4), composer)
                val dialogTitle = c_2.t
                q0.u1_2.a(
                    onDismiss as b5.a_2, confirmButton, null, dismissButton, null, dialogTitle,
                    B0.h_2.b(
                        -478763038,
                        H_2(callbacks, message, selectionMode, editTextState, selectedMessage),
                        composer
                    ),
                    null, 0L, 0L, 0L, 0L, 0.0f, null, composer, 1772598, 0, 16276
                )
            }
        }
        return Unit
    }
}
