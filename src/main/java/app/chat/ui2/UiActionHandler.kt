/*
 * Runs one of eleven click or gesture actions, chosen by selector, on the three captured values.
 * Each branch casts first, second and third to the types it needs, so a value of the wrong type
 * for the selector throws ClassCastException. Selector 0 ends a drag started by SwipeGestureTask.
 * Any selector other than 0 to 9 copies text to the clipboard.
 */
package app.chat.ui2

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import app.chat.UserProfile
import app.chat.group.ActionWrapper
import app.chat2.ChatListViewModel
import app.chat2.GroupChatViewModel
import app.chat2.InvitesViewModel
import app.chat2.LeaveGroupAction
import app.chat2.PairingInviteHolder
import app.chat2.PairingViewModel2
import app.chat2.ProfileViewModel
import app.chat2.RenameContactTask
import app.chat2.renameGroup
import app.chat2.SaveProfileJob
import app.ui.pairing.submitPairingInput
import chat.model.ChatGroup
import chat.model.Contact
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Обработчики нажатий на экранах; выполняемая ветка выбирается по [selector],
 * а [first], [second] и [third] — захваченные ею объекты.
 */
class UiActionHandler(
    @JvmField val first: Any,
    @JvmField val second: Any,
    @JvmField val third: Any,
    @JvmField val selector: Int,
) :
    () -> Unit {
    override fun invoke() {
        when (this.selector) {
            // The offset is read before SwipeSettleTask is launched, so the decision uses the
            // offset at release. With the threshold of 72, an offset of 80 counts as a swipe and
            // exactly 72 does not. The settle animation is launched in both cases.
            0 -> {
                val offset = this.first as Animatable<Float, AnimationVector1D>
                // Свайп засчитывается, если смещение превысило порог
                val swiped = offset.value > 72.0f
                (this.second as CoroutineScope).launch(block = SwipeSettleTask(offset))
                if (swiped) {
                    (this.third as () -> Any?).invoke()
                }
            }

            // Sets the flag in second to false, then launches LeaveGroupAction in the view model's
            // scope. The callback from third is wrapped in ActionWrapper with selector 0 before it
            // is passed on.
            1 -> {
                (this.second as MutableState<Boolean>).value = false
                val onDone = ActionWrapper(this.third as () -> Any?, 0)
                val viewModel = this.first as GroupChatViewModel
                viewModel.viewModelScope.launch { LeaveGroupAction(viewModel, onDone).run() }
            }

            // The name is trimmed first, so input made only of spaces counts as empty and nothing
            // is launched. The rename target is cleared to null in every case, whether or not a
            // rename started.
            2 -> {
                val renameTarget = this.second as MutableState<Contact?>
                val contact = renameTarget.value
                val newName = (this.third as MutableState<String>).value.trim()
                if (contact != null && newName.length > 0) {
                    val viewModel = this.first as ChatListViewModel
                    viewModel.viewModelScope.launch(block = RenameContactTask(viewModel, contact.id, newName))
                }
                renameTarget.value = null
            }

            // The prompt is dismissed and the flag is cleared before the settings screen is
            // started. If startActivity throws, for instance when no activity handles the intent,
            // both stay cleared.
            3 -> {
                val context = this.second as Context
                (this.first as ChatListViewModel).dismissBatteryPrompt()
                (this.third as MutableState<Boolean>).value = false
                try {
                    val intent = Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")
                    intent.setData(Uri.parse("package:" + context.packageName))
                    context.startActivity(intent)
                } catch (e: Exception) {
                    // Ошибку открытия системных настроек игнорируем
                }
            }

            // Tapping the selected contact clears the selection, and tapping any other contact
            // selects its handle. The title is filled only on selection and only when it is blank,
            // e.g. "Chat with " followed by the display name.
            4 -> {
                val selected = this.second as MutableState<String?>
                val current = selected.value
                val contact = this.first as Contact
                selected.value = if (current == contact.handle) null else contact.handle
                if (selected.value != null) {
                    val title = this.third as MutableState<String>
                    if (title.value.isBlank()) {
                        title.value = "Chat with " + contact.displayName
                    }
                }
            }

            // Works like branch 2 but for a group, with renameGroup launched in the scope of the
            // InvitesViewModel.
            5 -> {
                val renameTarget = this.second as MutableState<ChatGroup?>
                val group = renameTarget.value
                val newName = (this.third as MutableState<String>).value.trim()
                if (group != null && newName.length > 0) {
                    val viewModel = this.first as InvitesViewModel
                    viewModel.viewModelScope.launch { viewModel.renameGroup(group.id, newName) }
                }
                renameTarget.value = null
            }

            // When the flag in second is true, third is set to true. Otherwise a is called on
            // first with the camera permission string.
            6 -> if ((this.second as MutableState<Boolean>).value) {
                (this.third as MutableState<Boolean>).value = true
            } else {
                (this.first as d.h_2).a("android.permission.CAMERA")
            }

            // Reads the current text once and passes it to submitPairingInput, together with the
            // view model and the profile state.
            7 -> {
                val value = (this.first as MutableState<String>).value
                submitPairingInput(this.second as PairingViewModel2, this.third as MutableState<UserProfile?>, value)
            }

            // Both messages are cleared before SaveProfileJob is launched, so messages from an
            // earlier attempt are gone when the new one starts. The job receives username before
            // name.
            8 -> {
                val viewModel = this.first as ProfileViewModel
                viewModel.errorMessage.value = null
                viewModel.statusMessage.value = null
                val name = (this.second as MutableState<String>).value
                val username = (this.third as MutableState<String>).value
                viewModel.viewModelScope.launch(block = SaveProfileJob(viewModel, username, name))
            }

            // Only a non-blank trimmed text is passed to b on first, and only then is third set to
            // true. Input that is only whitespace changes nothing.
            9 -> {
                val text = (this.second as MutableState<UserProfile>).value.text.trim().toString()
                if (!text.isBlank()) {
                    (this.first as f1.g_2).b(n1.f_2(6, text, null))
                    (this.third as MutableState<Boolean>).value = true
                }
            }

            else -> {
                // Any selector outside 0 to 9 lands here. The text from third becomes the primary
                // clip, and after that copyRequest on second is reset to null.
                val clipboard = (this.first as Context).getSystemService("clipboard") as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("osmi-pubkey", (this.third as MutableState<String>).value))
                (this.second as PairingInviteHolder).copyRequest.value = null
            }
        }
    }
}
