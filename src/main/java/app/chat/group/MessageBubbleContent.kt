/*
 * Renders one chat message as a list item. It takes the message at the given index and lays out a
 * full-width row aligned by direction, holding a rounded bubble. The bubble shows the sender name
 * for incoming messages, then either a lock hint or the resolved content, then a time and status
 * row. Content comes from the view model's decrypted map or ChatViewModel.decryptMessage only
 * while isConnecting is true, with mediaMap as the next source. The bubble's unlock action, the
 * decoded bitmap and the image click action are kept through composer.L/f0 and rebuilt only when
 * their inputs change.
 */
package app.chat.group

import M0.J_2
import Q3.l6_2
import R3.k3
import android.graphics.Bitmap
import androidx.compose.foundation.layout.FillElement
import c0.V_2
import data.ChatMessage
import imaging.BitmapDecoder
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.jvm.internal.Lambda
import messaging.ChatViewModel
import messaging.DocumentContent
import app.chat2.ImageContent
import app.chat2.MessageContent
import app.chat2.TextContent
import n1.I_2
import q0.C0_2
import q0.V1_2
import q0.c2_2
import q0.d2_2
import t0.M0_2
import t0.O_2
import t0.U_2
import t0.e0_2
import t0.o_2
import ui.Localization

/**
 * Holds the captured state for one list item and exposes it as a four-argument Lambda; messages is
 * indexed by the second argument, format renders every timestamp, and mediaMap is the content
 * source consulted after decryption.
 */
class MessageBubbleContent(
    @JvmField val messages: List<ChatMessage>,
    @JvmField val unlockedState: U_2<Boolean>,
    @JvmField val activity: androidx.fragment.app.s_2,
    @JvmField val viewModel: ChatViewModel,
    @JvmField val mediaMap: U_2<Map<String, MessageContent>>,
    @JvmField val onMediaClick: U_2<
        (String, String) ->
        Unit,
    >,
    @JvmField val onMediaSave: U_2<
        (String, String, String) ->
        Unit,
    >,
    @JvmField val format: SimpleDateFormat,
) : Lambda<Any?>(4), b5.g_2 {

    /**
     * The four untyped arguments are cast in order to item scope, Int index, composer and Int
     * change flags, so a caller passing other types gets a ClassCastException before anything
     * renders.
     */
    override fun d(
        p1: Any?,
        p2: Any?,
        p3: Any?,
        p4: Any?,
    ): Any? {
        val itemScope = p1 as d0.b_2
        val index = (p2 as Number).toInt()
        val composer = p3 as o_2
        val changed = (p4 as Number).toInt()
        val dirty: Int
        // Only when bits 6 of changed are clear does composer.f(itemScope) contribute 4 or 2 to
        // dirty; otherwise the caller's flags are used unchanged.
        if ((changed and 6) == 0) {
            dirty = (if (composer.f(itemScope)) 4 else 2) or changed
        } else {
            dirty = changed
        }
        // Skip the item when its inputs are unchanged
        if (((if ((changed and 0x30) == 0) dirty or (if (composer.d(index)) 32 else 16) else dirty) and 0x93) == 146 && composer.C()) {
            // Worked case: changed = 0x80 with composer.f and composer.d both false gives
            // 0x80|2|16 = 146, which survives the 0x93 mask, so the item is skipped if
            // composer.C() is true; changed = 0 can never reach 146 because bit 128 only comes
            // from changed.
            composer.Q()
        } else {
            // Throws IndexOutOfBoundsException if index is outside messages.
            val message = messages[index]
            composer.V(2050943799)
            val isOutgoing = message.isOutgoing
            val isUnlocked = unlockedState.value
            val modifierCompanion = F0.n_2.K
            val fillMaxWidth: FillElement = androidx.compose.foundation.layout.c_2.a

            // Outer Row: full-width alignment
            val rowPolicy: V_2 = c0.U_2.a(if (isOutgoing) c0.l_2.b else c0.l_2.a, F0.b_2.T, composer, 0)
            // The outer row, bubble column, lock row and time row each follow the same sequence:
            // read composer.P and composer.m(), build the modifier, call Z, then
            // l(nodeConstructor) when composer.O is true or i0 otherwise, then set policy, locals,
            // key hash and modifier through t0.d_2.T.
            val rowKeyHash = composer.P
            val rowLocals: e0_2 = composer.m()
            val rowModifier = F0.a_2.d(fillMaxWidth, composer)
            val nodeConstructor = e1.j.b
            composer.Z()
            if (composer.O) {
                composer.l(nodeConstructor)
            } else {
                composer.i0()
            }
            val setMeasurePolicy = e1.j.f
            t0.d_2.T(setMeasurePolicy, rowPolicy, composer)
            val setLocals = e1.j.e
            t0.d_2.T(setLocals, rowLocals, composer)
            val setKeyHash = e1.j.g
            // The key hash is written only when composer.O is true or the value returned by
            // composer.L() differs from rowKeyHash.
            if (composer.O || composer.L() != rowKeyHash) {
                A.t_2.p(rowKeyHash, composer, rowKeyHash, setKeyHash)
            }
            val setModifier = e1.j.d
            t0.d_2.T(setModifier, rowModifier, composer)

            // Bubble Column
            val bubbleBackground = androidx.compose.foundation.a_2.a(
                androidx.compose.foundation.layout.c_2.o(300),
                J_2.d(if (isOutgoing) 0xFF1565C0L else 0xFF263238L),
                h0.e_2.b(12),
            )
            val clickEnabled = !unlockedState.value
            composer.V(83741392)
            val changedInputs = composer.h(activity) or composer.h(viewModel)
            var unlockAction = composer.L()
            val empty: O_2 = t0.l_2.a
            // A5.l_2(activity, 3, viewModel) is built only when composer.h reports a change in
            // activity or viewModel, or when the stored value is still the t0.l_2.a marker;
            // otherwise the same instance is reused across recompositions.
            if (changedInputs || unlockAction === empty) {
                unlockAction = A5.l_2(activity, 3, viewModel)
                composer.f0(unlockAction)
            }
            val onUnlockClick = unlockAction as b5.a_2
            composer.p(false)
            val bubbleModifier = androidx.compose.foundation.layout.b_2.h(
                androidx.compose.foundation.a_2.d(bubbleBackground, clickEnabled, null, onUnlockClick, 6),
                10,
            )
            val columnPolicy = c0.t_2.a(c0.l_2.c, F0.b_2.W, composer, 0)
            val columnKeyHash = composer.P
            val columnLocals: e0_2 = composer.m()
            val columnModifier = F0.a_2.d(bubbleModifier, composer)
            composer.Z()
            if (composer.O) {
                composer.l(nodeConstructor)
            } else {
                composer.i0()
            }
            t0.d_2.T(setMeasurePolicy, columnPolicy, composer)
            t0.d_2.T(setLocals, columnLocals, composer)
            if (composer.O || composer.L() != columnKeyHash) {
                A.t_2.p(columnKeyHash, composer, columnKeyHash, setKeyHash)
            }
            t0.d_2.T(setModifier, columnModifier, composer)

            // 1. Sender name for incoming messages
            composer.V(-1057600495)
            // Only incoming messages get a sender line, resolved through
            // viewModel.displayName(message.senderUserId).
            if (!isOutgoing) {
                val senderName = viewModel.displayName(message.senderUserId)
                val senderStyle: I_2 = (composer.k(d2_2.a) as c2_2).o
                V1_2.b(
                    senderName, null, J_2.d(0xFF4FC3F7L), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                    null, senderStyle, composer, 384, 0, 65530,
                )
            }
            composer.p(false)

            // 2. Content Status Logic
            val centerVertically = F0.b_2.U
            // While locked, only a lock icon and a fixed English hint are shown; no decryption or
            // media lookup happens in this branch.
            if (!isUnlocked) {
                composer.V(1574524289)
                val lockRowPolicy: V_2 = c0.U_2.a(c0.l_2.a, centerVertically, composer, 48)
                val lockRowKeyHash = composer.P
                val lockRowLocals: e0_2 = composer.m()
                val lockRowModifier = F0.a_2.d(modifierCompanion, composer)
                composer.Z()
                if (composer.O) {
                    composer.l(nodeConstructor)
                } else {
                    composer.i0()
                }
                t0.d_2.T(setMeasurePolicy, lockRowPolicy, composer)
                t0.d_2.T(setLocals, lockRowLocals, composer)
                if (composer.O || composer.L() != lockRowKeyHash) {
                    A.t_2.p(lockRowKeyHash, composer, lockRowKeyHash, setKeyHash)
                }
                t0.d_2.T(setModifier, lockRowModifier, composer)
                val lockIcon = k3.a()
                val hintColor = J_2.d(0xFFB0BEC5L)
                C0_2.a(
                    lockIcon, null,
                    androidx.compose.foundation.layout.b_2.l(modifierCompanion, 0.0f, 0.0f, 6f, 0.0f, 11),
                    hintColor, composer, 3504, 0,
                )
                V1_2.b(
                    "Encrypted · tap to unlock", null, J_2.d(0xFFB0BEC5L), 0L, null, null, null, 0L, null, null,
                    0L, 0, false, 0, 0, null, (composer.k(d2_2.a) as c2_2).k, composer, 390, 0, 65530,
                )
                composer.p(true)
                composer.p(false)
            } else {
                composer.V(1575379424)
                val isConnecting = viewModel.isConnecting
                val decryptedTextMessages = viewModel.decryptedTextMessages
                val messageId = message.id

                // Resolve typed message: decrypted content first, then the media map
                var resolved: MessageContent?
                if (!isConnecting.value) {
                    resolved = null
                } else {
                    resolved = decryptedTextMessages.value[messageId]
                    if (resolved == null) {
                        resolved = ChatViewModel.decryptMessage(message)
                    }
                }
                if (resolved == null) {
                    resolved = mediaMap.value[messageId]
                }

                // TextContent shows its value as plain text in color M0.u_2.c.
                if (resolved is TextContent) {
                    composer.V(-1057553953)
                    V1_2.b(
                        resolved.value, null, M0.u_2.c, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                        null, null, composer, 384, 0, 131066,
                    )
                    composer.p(false)
                } else {
                    val isImage = resolved is ImageContent
                    var fallbackText = "[image]"
                    if (isImage) {
                        // Media Image Rendering
                        composer.V(1575769838)
                        val image = resolved as ImageContent
                        val filePath = image.filePath
                        composer.V(-1057547068)
                        val changedPath = composer.f(filePath)
                        val bytes = image.bytes
                        val changedImage = changedPath or composer.f(bytes)
                        var decoded = composer.L()
                        // The bitmap is recomputed when composer.f reports a changed filePath or
                        // bytes, or nothing is stored yet. A null result is stored too, so a
                        // failed decode is not retried until the path or bytes change.
                        if (changedImage || decoded === empty) {
                            // Decode from the saved file, falling back to the in-memory bytes
                            decoded = BitmapDecoder.decodeFile(720, image.filePath)
                            if (decoded == null) {
                                decoded = BitmapDecoder.decodeBytes(bytes, 720)
                            }
                            composer.f0(decoded)
                        }
                        val bitmap = decoded as Bitmap?
                        composer.p(false)

                        // When neither source decodes, a localized "[image]" label replaces the
                        // picture.
                        if (bitmap != null) {
                            composer.V(1576148751)
                            val painter = M0.g_2(bitmap)
                            val description = Localization.pick("Image", "Slika")
                            val imageModifier = androidx.compose.foundation.layout.c_2.f(fillMaxWidth, 0.0f, 280f, 1)
                            composer.V(-1057519074)
                            val changedContent = composer.f(resolved)
                            var imageAction = composer.L()
                            // The click action is rebuilt from image and both media callbacks only
                            // when composer.f reports that resolved changed, or nothing is stored
                            // yet.
                            if (changedContent || imageAction === empty) {
                                imageAction = s_2(image, onMediaClick, onMediaSave, 0)
                                composer.f0(imageAction)
                            }
                            val onImageClick = imageAction as b5.a_2
                            composer.p(false)
                            l6_2.b(
                                painter, description,
                                androidx.compose.foundation.a_2.d(imageModifier, false, null, onImageClick, 7),
                                c1.i_2.b, composer, 24576, 232,
                            )
                            composer.p(false)
                        } else {
                            composer.V(-1057506449)
                            V1_2.b(
                                Localization.pick("[image]", "[slika]"), null, M0.u_2.c, 0L, null, null, null, 0L,
                                null, null, 0L, 0, false, 0, 0, null, null, composer, 384, 0, 131066,
                            )
                            composer.p(false)
                        }
                        val caption = image.caption
                        // A caption is drawn under the image only when it is non-null and
                        // j5.f_2.x(caption) is false.
                        if (caption != null && !j5.f_2.x(caption)) {
                            val captionColor = M0.u_2.c
                            val captionModifier =
                                androidx.compose.foundation.layout.b_2.l(modifierCompanion, 0.0f, 4f, 0.0f, 0.0f, 13)
                            V1_2.b(
                                caption, captionModifier, captionColor, 0L, null, null, null, 0L, null, null, 0L, 0,
                                false, 0, 0, null, null, composer, 432, 0, 131064,
                            )
                        }
                        composer.p(false)
                    } else if (resolved is DocumentContent) {
                        // Document Rendering
                        composer.V(-1057490874)
                        // Size uses integer division, so 1500 bytes shows as 1 KB and 900 bytes as
                        // 0 KB.
                        V1_2.b(
                            "📎 " + resolved.fileName + " (" + resolved.bytes.size / 1024 + " KB)", null, M0.u_2.c,
                            0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 384, 0,
                            131066,
                        )
                        composer.p(false)
                    } else {
                        // Any MessageContent subtype not handled above throws O4.d_2(0) here
                        // instead of rendering.
                        if (resolved != null) {
                            composer.V(-1057558942)
                            composer.p(false)
                            throw O4.d_2(0)
                        }
                        composer.V(-1057487118)
                        // This branch runs only when nothing was resolved. When not connecting the
                        // text is empty. Otherwise content is resolved again and shows the text
                        // value, the document file name, "[image]" for an image, or "[encrypted]"
                        // when still null.
                        if (!isConnecting.value) {
                            fallbackText = ""
                        } else {
                            var latest = decryptedTextMessages.value[messageId]
                            if (latest == null) {
                                latest = ChatViewModel.decryptMessage(message)
                            }
                            if (latest is TextContent) {
                                fallbackText = latest.value
                            } else if (latest !is ImageContent) {
                                if (latest is DocumentContent) {
                                    fallbackText = latest.fileName
                                } else {
                                    if (latest != null) {
                                        throw O4.d_2(0)
                                    }
                                    fallbackText = "[encrypted]"
                                }
                            }
                        }
                        V1_2.b(
                            fallbackText, null, M0.u_2.c, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                            null, null, composer, 384, 0, 131066,
                        )
                        composer.p(false)
                    }
                }
                composer.p(false)
            }

            // 3. Timestamp and Status Row
            val timeRowPolicy: V_2 = c0.U_2.a(c0.l_2.a, centerVertically, composer, 48)
            val timeRowKeyHash = composer.P
            val timeRowLocals: e0_2 = composer.m()
            val timeRowModifier = F0.a_2.d(modifierCompanion, composer)
            composer.Z()
            if (composer.O) {
                composer.l(nodeConstructor)
            } else {
                composer.i0()
            }
            t0.d_2.T(setMeasurePolicy, timeRowPolicy, composer)
            t0.d_2.T(setLocals, timeRowLocals, composer)
            if (composer.O || composer.L() != timeRowKeyHash) {
                A.t_2.p(timeRowKeyHash, composer, timeRowKeyHash, setKeyHash)
            }
            t0.d_2.T(setModifier, timeRowModifier, composer)
            val timestamp = message.timestamp
            // The timestamp goes straight into java.util.Date, so it is read as milliseconds since
            // the epoch, and the shared format decides how it appears.
            val date = Date(timestamp)
            val timeText = format.format(date)
            val typographyLocal: M0_2 = d2_2.a
            val timeStyle: I_2 = (composer.k(typographyLocal) as c2_2).o
            V1_2.b(
                timeText, null, J_2.d(0xFFB0BEC5L), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                timeStyle, composer, 384, 0, 65530,
            )
            composer.V(201206170)
            // Status appears only on outgoing messages. isRead affects only the color and only
            // once delivered: delivered and read, delivered only, and not delivered each get a
            // different color. Example: delivered = false with isRead = true still shows the
            // hourglass in the same color as the time text.
            if (message.isOutgoing) {
                val isRead = message.isRead
                val delivered = message.delivered
                val statusText = when {
                    delivered -> "  ✓✓"
                    else -> "  ⏳"
                }
                val statusColor = when {
                    delivered && isRead -> J_2.d(0xFF69F0AEL)
                    delivered -> M0.u_2.c
                    else -> J_2.d(0xFFB0BEC5L)
                }
                val statusStyle: I_2 = (composer.k(typographyLocal) as c2_2).o
                V1_2.b(
                    statusText, null, statusColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    statusStyle, composer, 0, 0, 65530,
                )
            }
            composer.p(false)
            composer.p(true)
            composer.p(true)
            composer.p(true)
            composer.p(false)
        }
        // The skip path and the render path both return O4.r_2.a.
        return O4.r_2.a
    }
}
