/*
 * Implements many small Compose callbacks as one function class. Its integer variant picks the
 * behaviour, and its two untyped fields are cast to whatever that variant needs. Variants 0 and 1
 * return DisposeActions and DisposeHandles objects. The rest react to the input value: they update
 * text or selection state, forward picked files, permission results or toggles to view models,
 * remove a scheduled runnable, bring a focused field into view, or unlock a lock. A mismatch
 * between field or argument types and the variant fails with a ClassCastException when called.
 * Every variant other than 0 and 1 returns Unit.
 */
package app.pairing

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import chat.model.Contact
import chat.model.GroupMember
import app.chat.ui2.LifecycleStateObserver
import app.chat2.ChatViewModel
import app.chat2.ConversationController
import app.chat2.ProfileViewModel
import app.chat2.SettingsViewModel
import app.common.DisposeHandles
import app.effects.DisposeActions
import app.locking.LockWaiter
import app.locking.OwnedLock
import app.notifications.SubscriptionManager
import app.scheduling.HandlerScheduler
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Shared callback class; [variant] selects which callback runs.
@OptIn(ExperimentalFoundationApi::class)
class ComposeEffectHandler(val first: Any?, val variant: Int, val second: Any?) : (Any?) -> Any {
    override fun invoke(value: Any?): Any {
        return when (variant) {
            // Builds its result from the two fields alone; the input value is not read.
            0 -> DisposeActions(first as ExecutorService, 5, second as Context)
            1 -> {
                val controller = second as ConversationController
                // Registers the lifecycle observer, then marks the controller visible and
                // refreshes it; the returned DisposeHandles is handed the owner, observer and
                // controller.
                val observer = LifecycleStateObserver(controller, 0)
                val owner = first as LifecycleOwner
                owner.lifecycle.addObserver(observer)
                controller.setVisible(true)
                controller.refresh()
                DisposeHandles(owner, observer, controller, 2)
            }
            2 -> {
                // The new text is stored first, then the controller's last-typed time is set to
                // the current wall-clock milliseconds.
                val text = value as String
                (second as MutableState<Any?>).value = text
                (first as ConversationController).typing.lastTypedAt.set(System.currentTimeMillis())
                Unit
            }
            3 -> {
                val nowSelected = value as Boolean
                val id = (first as Contact).transportId
                val selection = second as MutableState<Set<String>>
                // Adds or removes the contact's transportId; set semantics absorb duplicates, so
                // selecting an already selected id leaves the set unchanged, and so does
                // deselecting an absent one.
                selection.value = if (nowSelected) selection.value + id else selection.value - id
                Unit
            }
            4 -> {
                val nowSelected = value as Boolean
                val userId = (first as GroupMember).userId
                val selection = second as MutableState<Set<String>>
                // Same toggle as variant 3, keyed by the member's userId instead.
                selection.value = if (nowSelected) selection.value + userId else selection.value - userId
                Unit
            }
            5 -> {
                // Runs the pending request once a file was picked; the pending key is cleared either way.
                val uri = value as Uri?
                val pendingKey = second as MutableState<String?>
                val key = pendingKey.value
                if (uri != null && key != null) {
                    val viewModel = first as ChatViewModel
                    // The upload runs in the view model's scope, so it continues after this
                    // callback returns and ends if that scope is cancelled.
                    viewModel.viewModelScope.launch { viewModel.uploadAvatar(key, uri) }
                }
                pendingKey.value = null
                Unit
            }
            6 -> {
                // The pending toggle only runs when every requested permission was granted.
                val granted = value as Map<String, Boolean>
                val pending = (second as MutableState<Pair<String, Boolean>?>).value
                // all over an empty result map is true, so an empty map also lets the toggle run;
                // the pending pair is left in place either way.
                if (pending != null && granted.values.all { it }) {
                    (first as SubscriptionManager).toggleSubscription(pending.first, pending.second)
                }
                Unit
            }
            7 -> {
                val muted = value as Boolean
                val id = (second as Contact).id
                (first as ChatViewModel).toggleGroupMute(id, muted)
                Unit
            }
            8 -> {
                val uri = value as Uri?
                if (uri != null) {
                    val viewModel = first as ProfileViewModel
                    val repository = viewModel.repository
                    // The Boolean result decides whether the profile is re-read and the avatar
                    // reloaded; the version counter is bumped for any non-null uri, changed or
                    // not.
                    val changed = repository.imageStore.setProfileImage(uri, "self")
                    if (changed) {
                        repository.profile.value = repository.currentProfile()
                    }
                    if (changed) {
                        viewModel.avatarLoader.reload()
                    }
                    val version = second as MutableState<Int>
                    version.value = version.value + 1
                }
                Unit
            }
            9 -> {
                val pendingRefresh = second as MutableState<Boolean>
                // Clearing the flag before refreshing means repeated calls trigger only one
                // refresh until the flag is set again.
                if (pendingRefresh.value) {
                    pendingRefresh.value = false
                    (first as SettingsViewModel).refresh(true)
                }
                Unit
            }
            10 -> {
                val enabled = value as Boolean
                val activity = first as FragmentActivity?
                if (activity != null) {
                    val viewModel = second as SettingsViewModel
                    viewModel.viewModelScope.launch { viewModel.setBiometricEnabled(activity, enabled) }
                }
                Unit
            }
            11 -> {
                (first as HandlerScheduler).handler.removeCallbacks(second as Runnable)
                Unit
            }
            12 -> {
                val state = value as FocusState
                // Only gaining focus launches the scroll request; losing focus does nothing.
                if (state.isFocused) {
                    val requester = second as BringIntoViewRequester
                    (first as CoroutineScope).launch { requester.bringIntoView() }
                }
                Unit
            }
            else -> {
                // Any variant not listed above, including negative ones, lands here and unlocks on
                // behalf of the waiter's owner.
                val owner = (second as LockWaiter).owner
                (first as OwnedLock).unlock(owner)
                Unit
            }
        }
    }
}
