/*
 * Routes values from several flows to different receivers. The mode fixes both the type target is
 * cast to and the type each value is cast to, so a mismatched pair fails with a ClassCastException
 * on the first emit. Modes cover call, group and pair signaling, saving group events, completing a
 * pending registration acknowledgement, passing on a number, media state merging and warming links
 * to listed contacts. Any unmatched mode treats target as a ContactListViewModel.
 */
package app.call

import android.os.Build
import android.view.View
import chat.model.Contact
import app.data.MediaItem
import app.messaging.GroupChatManager
import app.messaging.GroupEvent
import app.messaging.GroupKeyJob
import app.messaging.PairInviteManager
import app.signal.GroupInviteMessage
import app.signal.GroupJoin
import app.signal.GroupKey
import app.signal.GroupLeave
import app.signal.GroupRemove
import app.signal.GroupText
import app.signal.GroupUpdate
import app.signal.PairAcceptMessage
import app.signal.PairInviteMessage
import app.signal.PairRejectMessage
import app.signal.RegisterAckMessage
import app.signal.SignalMessage
import app.store.GroupEventStore
import app.ui.ContactListViewModel
import app.ui.LocalMedia
import app.ui.MediaState
import app.ui.MediaViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/** Flow collector shared by several owners; [mode] selects how [target] handles each value. */
class EventHandler(val target: Any?, val mode: Int) : FlowCollector<Any?> {

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        when (mode) {
            // The call signalling handler; its lines moved to CallSignalHandler.
            0 -> CallSignalHandler(target as CallController).emit(value as SignalMessage)
            1 -> (target as GroupEventStore).save(value as GroupEvent)
            // Both modes share handleSignal, which checks mode again: 2 goes to the group manager
            // and 3 to the pair manager.
            2, 3 -> handleSignal(value as SignalMessage)
            4 -> {
                val reply = value as RegisterAckMessage
                val deferred = target as CompletableDeferred<RegisterAckMessage>
                // Only the first acknowledgement completes the deferred, and later ones are
                // dropped.
                if (!deferred.isCompleted) {
                    deferred.complete(reply)
                }
            }
            // Any Number type is accepted and converted to Float before being passed on.
            5 -> (target as f1.C0_2).K.g((value as Number).toFloat())
            6 -> {
                val node = target as k0.u_2
                // Runs only on API level 34 and above; on older devices the value is ignored.
                if (Build.VERSION.SDK_INT >= 34) {
                    k0.i_2.a.a(node.j(), node.M as View)
                }
            }
            // The value is stored in the shared reference before the throw, because throwing from
            // emit stops the collect that delivered it.
            7 -> {
                (target as Ref.ObjectRef<Any?>).element = value
                throw o5.a_2(this)
            }
            8 -> updateMedia(value as List<MediaItem>)
            else -> {
                val viewModel = target as ContactListViewModel
                for (contact in value as List<Contact>) {
                    // A blank peerId falls back to the contact id. For example, peerId "" with id
                    // "user-7" gives "user-7", which passes the prefix check below.
                    var peer = contact.peerId
                    if (peer.isBlank()) {
                        peer = contact.id
                    }
                    // Only ids with the "user-" prefix are warmed, and only while the network
                    // reports online.
                    if (peer.startsWith("user-", false)) {
                        try {
                            val connector = viewModel.connector
                            if (!peer.isBlank() && connector.network.isOnline()) {
                                // A failing warm-up is logged, and the loop goes on to the next
                                // contact.
                                try {
                                    connector.client.warm(peer)
                                } catch (e: Exception) {
                                    q6.c_2.a.i("warmPeer $peer", arrayOf(), e)
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Dispatches one message by its runtime type to the manager in target; message types the
     * manager does not handle are ignored.
     */
    suspend fun handleSignal(message: SignalMessage) {
        when (mode) {
            2 -> try {
                val manager = target as GroupChatManager
                // GroupKey is launched on the manager's own scope rather than awaited, so emit
                // returns before that key is processed.
                when (message) {
                    is GroupInviteMessage -> manager.handleInvite(message)
                    is GroupJoin -> manager.handleJoin(message)
                    is GroupLeave -> manager.handleLeave(message)
                    is GroupText -> manager.handleText(message)
                    is GroupUpdate -> manager.handleUpdate(message)
                    is GroupKey -> manager.scope.launch(block = GroupKeyJob(message, manager))
                    is GroupRemove -> manager.handleRemove(message)
                    else -> {}
                }
            } catch (e: Exception) {
                // Errors from any group handler are logged and swallowed, so emit returns normally
                // and collection continues.
                q6.c_2.a.i("GroupChatManager message handle", arrayOf(), e)
            }
            else -> try {
                // Any mode other than 2 ends up here, so target must be a PairInviteManager.
                val manager = target as PairInviteManager
                when (message) {
                    is PairInviteMessage -> manager.handleInvite(message)
                    is PairAcceptMessage -> manager.handleAccept(message)
                    is PairRejectMessage -> manager.handleDecline(message)
                    else -> {}
                }
            } catch (e: Exception) {
                q6.c_2.a.d("PairInviteManager handle", arrayOf(), e)
            }
        }
    }

    suspend fun updateMedia(items: List<MediaItem>) {
        val viewModel = target as MediaViewModel
        // While the feature is disabled, incoming lists are ignored entirely.
        if (!viewModel.enabled.value) {
            return
        }
        val updates = LinkedHashMap<String, MediaState>()
        val current = viewModel.states.value
        for (item in items) {
            val state = viewModel.localState(item)
            if (state is LocalMedia) {
                // A local file state replaces the current entry only when its path changed. For
                // example, a current path a.jpg and a new path b.jpg give an update, while the
                // same path gives none.
                if ((current[item.id] as? LocalMedia)?.path != state.path) {
                    updates[item.id] = state
                }
                continue
            }
            // Items that already have a non-local state are left as they are; only unseen ids get
            // a state here.
            if (!current.containsKey(item.id)) {
                // Local items are never loaded, and a null local state leaves them without an
                // entry.
                if (item.isLocal) {
                    if (state != null) {
                        updates[item.id] = state
                    }
                    continue
                }
                // Remote items suspend on loadState. A null result leaves the id absent, so the
                // next emit tries to load it again.
                val loaded = viewModel.loadState(item)
                if (loaded != null) {
                    updates[item.id] = loaded
                }
            }
        }
        // The map is replaced only when something changed, and plus lets the updates override
        // existing keys of the snapshot read above.
        if (updates.isNotEmpty()) {
            viewModel.states.value = current + updates
        }
    }
}
