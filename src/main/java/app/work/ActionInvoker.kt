/*
 * Runs one of several deferred actions, chosen by kind, and casts the four untyped slots to
 * whatever that branch needs. Kind 0 moves a running WorkSpec into the foreground through the
 * processor and SystemForegroundService. The other kinds read Compose MutableState inputs, launch
 * a suspend action in the matching view model's scope, and mostly reset those inputs afterwards.
 * Callers must pass values of the types the chosen kind expects, or the casts throw
 * ClassCastException.
 */
package app.work

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import androidx.work.ForegroundInfo
import androidx.work.Logger
import androidx.work.impl.foreground.SystemForegroundService
import app.chat.ui.generationalId
import app.chat2.ActivateLicenseAction
import app.chat2.ChatViewModel
import app.chat2.CreateGroupJob
import app.chat2.editMessage
import app.chat2.GroupChatViewModel
import app.chat2.inviteByUsername
import app.chat2.inviteMany
import app.chat2.InvitesViewModel
import app.chat2.ProfileViewModel
import app.chat2.SaveProfileJob
import app.chat2.sendMedia
import app.chat2.SendReactionTask
import app.chat2.SettingsViewModel
import app.data.files.ContentType
import app.foreground.createNotifyIntent
import app.processor.ForegroundProcessor
import app.session.WorkSpec
import app.bundle.HashUtil
import app.logging.AppLogger
import chat.model.Message
import java.util.UUID
import kotlinx.coroutines.launch

internal class ActionInvoker(
    private val owner: Any?,
    private val primary: Any?,
    private val secondary: Any?,
    private val tertiary: Any?,
    private val kind: Int,
) : () -> Unit {
    override operator fun invoke() {
        when (kind) {
            0 -> {
                val owner = owner as Idle
                val id = primary as UUID
                val foregroundInfo = secondary as ForegroundInfo
                val context = tertiary as Context
                val workSpecId = id.toString()
                val workSpec: WorkSpec? = owner.workSpecs[workSpecId]
                // A missing spec, or one whose state counts as finished, means the worker has
                // already returned its Result, so the call fails with an exception.
                if (workSpec == null || HashUtil.isFinished(workSpec.state)) {
                    throw IllegalStateException(
                        "Calls to setForegroundAsync() must complete before a " + "ListenableWorker signals completion of work by returning an instance of " + "Result.",
                    )
                }
                val processor = owner.processor
                // Under the processor lock, the work moves from pending to foreground. If it was
                // not pending, this block changes nothing, but the notify intent below is still
                // sent.
                synchronized(processor.lock) {
                    Logger.get().debug(
                        ForegroundProcessor.TAG,
                        "Moving WorkSpec ($workSpecId) to the foreground",
                    )
                    val started = processor.pending.remove(workSpecId)
                    if (started != null) {
                        // The wake lock is created and acquired only when none is held, and it is
                        // stored on the processor so later promotions skip this step.
                        if (processor.wakeLock == null) {
                            val wakeLock = WakeLocks.newWakeLock(
                                processor.context,
                                "ProcessorForegroundLck",
                            )
                            processor.wakeLock = wakeLock
                            wakeLock.acquire()
                        }
                        processor.foreground.put(workSpecId, started)
                        val info = createNotifyIntent(
                            processor.context,
                            generationalId(started.workSpec),
                            foregroundInfo,
                        )
                        processor.context.startForegroundService(info)
                    }
                }
                // This runs whether or not the processor step found the work. The intent carries
                // the notification, its id, the service type, and the spec's id and generation.
                val id2 = generationalId(workSpec)
                val intent = Intent(context, SystemForegroundService::class.java)
                intent.action = "ACTION_NOTIFY"
                intent.putExtra("KEY_NOTIFICATION_ID", foregroundInfo.notificationId)
                intent.putExtra("KEY_FOREGROUND_SERVICE_TYPE", foregroundInfo.foregroundServiceType)
                intent.putExtra("KEY_NOTIFICATION", foregroundInfo.notification)
                intent.putExtra("KEY_WORKSPEC_ID", id2.id)
                intent.putExtra("KEY_GENERATION", id2.generation)
                context.startService(intent)
            }

            1 ->                 {
                val uriState = primary as MutableState<Uri?>
                val uri = uriState.value
                val kind = secondary as MutableState<ContentType>
                val contentType = kind.value
                val captionState = tertiary as MutableState<String?>
                val caption = captionState.value

                uriState.value = null                    // clear UI immediately
                // The URI was read before the state was cleared, so the send still uses it. With
                // no URI, nothing is sent.
                if (uri != null) {
                    val chat = owner as ChatViewModel
                    // The initialized flag works as a gate. Only the caller that flips it from
                    // false to true launches sendMedia; every later call only logs a warning.
                    if (chat.initialized.compareAndSet(false, true)) {
                        chat.viewModelScope.launch {
                            chat.sendMedia(contentType, uri, caption)
                        }
                    } else {
                        AppLogger.logger.warn("sendMedia ignored – already sending")
                    }
                }
            }

            2 ->                 {
                val chat = owner as ChatViewModel
                val original = primary as Message
                val editTextState = secondary as MutableState<String>
                val newText = editTextState.value.toString().trim()
                // The edit is sent only if the trimmed text is non-empty and the message is
                // outgoing; for example, "  hi " becomes "hi". The tertiary state is cleared in
                // either case.
                if (newText.isNotEmpty() && original.isOutgoing) {
                    chat.viewModelScope.launch { chat.editMessage(original, newText) }
                }
                (tertiary as MutableState<String?>).value = null
            }
            3 ->                 {
                val chat = owner as ChatViewModel
                val message = primary as Message
                val emoji = secondary as String
                // The emoji is recorded in reactionStore before SendReactionTask is launched, so
                // the local store holds it at once.
                chat.reactionStore[message.id] = emoji
                chat.viewModelScope.launch { SendReactionTask(message, emoji, chat)() }
                (tertiary as MutableState<String?>).value = null
            }

            4 ->                 {
                // Blank or whitespace-only input becomes null, and listOfNotNull then leaves it
                // out of the batch.
                val recipientState = primary as MutableState<String>
                val recipient = recipientState.value
                    .trim()
                    .takeUnless { it.isBlank() }

                val batchState = secondary as MutableState<Set<String>>
                val batch = batchState.value + listOfNotNull(recipient)

                // For example, an empty batch plus "c" has one name and goes to inviteByUsername,
                // while {a, b} plus "c" has three and goes to inviteMany. An empty batch with a
                // blank recipient has size 0 and also takes the inviteMany path.
                if (batch.size == 1) {
                    val once = batch.single()
                    (owner as GroupChatViewModel).viewModelScope.launch { owner.inviteByUsername(once) }
                } else {
                    (owner as GroupChatViewModel)
                        .viewModelScope
                        .launch { owner.inviteMany(LinkedHashSet(batch)) }
                }

                (tertiary as MutableState<Boolean>).value = false
                // The launched coroutine captured its own immutable copies of the names, so
                // resetting the inputs here does not change what gets invited.
                recipientState.value = ""
                batchState.value = emptySet()
            }

            5 ->                 {
                val nameState = primary as MutableState<String>
                // A blank name falls back to "Group".
                val name = nameState.value.takeUnless {
                    it.isBlank()
                } ?: "Group"

                val descriptionState = secondary as MutableState<String?>
                val description = descriptionState.value

                (owner as InvitesViewModel).viewModelScope.launch {
                    CreateGroupJob(owner, name, description)()
                }
                (tertiary as MutableState<Boolean>).value = false
                nameState.value = ""
                descriptionState.value = null
            }
            6 ->                 {
                (primary as MutableState<Boolean>).value = false
                val fullName = (secondary as MutableState<String>).value
                val userName = (tertiary as MutableState<String>).value
                val vm = owner as ProfileViewModel
                vm.viewModelScope.launch { SaveProfileJob(vm, userName, fullName).run() }
            }
            else ->                 {
                val auto = (primary as MutableState<Boolean>).value
                val vm = owner as SettingsViewModel
                // When auto is set, the key comes from turnCredentialRepository; otherwise it is
                // the text held in the secondary state.
                val key = if (auto) {
                    vm.turnCredentialRepository.key()
                } else {
                    (secondary as MutableState<String>).value
                }
                val username = (tertiary as MutableState<String>).value

                vm.viewModelScope.launch {
                    ActivateLicenseAction(vm, username, key)
                }
            }
        }
    }
}
