package app.transport

import android.util.Base64
import app.chat.UserProfileStore
import app.chat.ui.decodeBase64
import app.chat3.NotificationHelper
import app.contacts.ContactRepository
import app.contacts.GroupRepository
import app.contacts.InviteRepository
import app.data.files.GroupPacketCodec
import app.data.keys.MessageLockManager
import app.logging.AppLogger
import app.rtc.PeerConnectionManager
import app.signal.GroupInviteAcceptMessage
import app.signal.GroupInviteMessage
import app.signal.GroupInviteRejectMessage
import app.signal.GroupKeyAcceptMessage
import app.signal.GroupKeyOfferMessage
import app.signal.GroupKeyRejectMessage
import app.signal.GroupMetaUpdateMessage
import app.signal.SignalClient
import app.signal.SignalMessage
import chat.model.ChatGroup
import chat.model.ChatInvite
import chat.model.GroupMember
import chat.model.GroupMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The groups: create, invite (signalling `group_invite`, and OSC1 `group_invite` over a live data
 * channel), the invite's accept and decline, the per-member key exchange (`group_key_offer`,
 * `group_key_accept`, `group_key_reject`), the group messages (one GroupPacketCodec packet per
 * member, encrypted with the session `grp:<group>:<sender>:<recipient>`, queued while the member
 * is not live) and the group's metadata (`group_meta`: title, avatar, members) for rename,
 * picture, remove and leave.
 */
class GroupManager(
    val groupRepository: GroupRepository,
    val contactRepository: ContactRepository,
    val peerConnectionManager: PeerConnectionManager,
    val signal: SignalClient,
    val profileStore: UserProfileStore,
    val groupCodec: GroupPacketCodec,
    val inviteRepository: InviteRepository,
    val notificationHelper: NotificationHelper,
    val peerTransport: PeerTransport,
    val lockManager: MessageLockManager,
) {
    // The names the group jobs read these under.
    val webRtc: PeerConnectionManager get() = peerConnectionManager
    /** The open-channel state that WatchdogCoroutine watches to flush queued packets. */
    val stateHolder get() = GroupStateHolder(peerConnectionManager.peerOpenState)
    val signalingClient: SignalClient get() = signal
    val fidoKeyManager: MessageLockManager get() = lockManager

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Set once AppStartupJob has started the signal collector. */
    @Volatile
    var active = false

    /** Fires on received invites, joins, keys and metadata ("invite:<g>", "key_ok:<user>" …). */
    val events = MutableSharedFlow<String>(extraBufferCapacity = 16)

    /** Per peer user id: PENDING_OUT (our offer sent), PENDING_IN (theirs waits), REJECTED. */
    val keyOfferStates: MutableMap<String, String> = ConcurrentHashMap()

    /** Key offers that wait for the user's answer on the group screen. */
    val pendingOffers = MutableStateFlow<List<GroupKeyOfferMessage>>(emptyList())

    /** The last received group invite that waits for an answer. */
    val activeGroupFlow = MutableStateFlow<ChatInvite?>(null)

    /** Packets for members that were not live, per member user id. */
    private val queued = ConcurrentHashMap<String, ConcurrentLinkedQueue<ByteArray>>()

    private fun localUserId(): String = profileStore.profileFlow.value.userId

    private fun localName(userId: String): String =
        profileStore.profileFlow.value.displayName.ifBlank { userId }

    // ── Create, invite, accept, decline ─────────────────────────────────────

    /** Creates the group with [identity] as owner and [inviteeId] (if any) as member, and invites it. */
    suspend fun createGroup(title: String, identity: String, inviteeId: String?): Result<ChatGroup> = runCatching {
        val invitee = inviteeId?.trim()?.takeIf { it.isNotEmpty() }
        val contact = invitee?.let { findContact(it) }
        val group = groupRepository.createGroup(
            title, identity, localName(identity), contact?.transportId ?: invitee, contact?.displayName, contact?.publicKey,
        )
        if (invitee != null) sendInvite(group, identity, contact?.transportId ?: invitee)
        group
    }

    /** Adds [targetId] to the group and sends it the invite with the member list. */
    suspend fun invite(groupId: String, senderId: String, targetId: String): Result<Unit> = runCatching {
        val group = groupRepository.groupDao.findGroupById(groupId) ?: error("Group not found")
        if (!targetId.startsWith("user-")) error("Invalid user id $targetId")
        val contact = findContact(targetId)
        groupRepository.upsertMember(groupId, targetId, contact?.displayName ?: targetId, contact?.publicKey, "MEMBER")
        sendInvite(group, senderId, targetId)
    }

    private suspend fun sendInvite(group: ChatGroup, senderId: String, targetId: String) {
        val members = membersJson(group.id)
        val byName = localName(senderId)
        val contact = findContact(targetId)
        inviteRepository.sendGroupInvite(targetId, contact?.displayName ?: targetId, group.id, group.title, "PENDING")
        signal.send(GroupInviteMessage(senderId, targetId, group.id, group.title, members, byName))
        // The same invite over a live data channel, read by IncomingMessageHandler as GroupInviteWire.
        try {
            val wire = JSONObject().put("t", "group_invite").put("g", group.id).put("title", group.title)
                .put("from", senderId).put("by", byName).put("members", members)
            peerTransport.trySendLive(targetId, ("OSC1$wire").toByteArray(Charsets.UTF_8))
        } catch (e: Exception) {
            AppLogger.debug("group invite over DC to $targetId", e)
        }
        AppLogger.info("Group invite sent group=${group.id} to=$targetId")
    }

    /** Invitee side: stores the group with the invite's members and tells the inviter. */
    suspend fun acceptInvite(invite: ChatInvite, identity: String): Result<Unit> = runCatching {
        val groupId = invite.groupId ?: error("Not a group invite")
        val now = System.currentTimeMillis()
        val members = parseMembers(groupId, invite.payloadJson, now).toMutableList()
        if (members.none { it.userId == invite.peerUserId }) {
            members.add(GroupMember(groupId, invite.peerUserId, invite.peerName, role = "OWNER", joinedAt = now))
        }
        members.removeAll { it.userId == identity }
        members.add(GroupMember(groupId, identity, localName(identity), role = "MEMBER", joinedAt = now))
        val title = invite.groupTitle?.takeIf { it.isNotBlank() } ?: "Group"
        groupRepository.saveGroupWithMembers(ChatGroup(groupId, title, invite.peerUserId, now, now, null), members)
        inviteRepository.acceptInvite(invite.id)
        if (activeGroupFlow.value?.id == invite.id) activeGroupFlow.value = null
        signal.send(GroupInviteAcceptMessage(identity, invite.peerUserId, groupId, localName(identity)))
        AppLogger.info("Joined group $groupId invited by ${invite.peerUserId}")
        scope.launch { refreshGroupSession(groupId, identity) }
    }

    /** Invitee side: marks the invite declined and tells the inviter. */
    suspend fun declineInvite(inviteId: String, identity: String): Result<Unit> = runCatching {
        val invite = inviteRepository.getInvite(inviteId) ?: error("Invite not found")
        inviteRepository.declineInvite(inviteId)
        if (activeGroupFlow.value?.id == inviteId) activeGroupFlow.value = null
        val groupId = invite.groupId
        if (groupId != null && invite.direction == "RECEIVED" && identity.isNotBlank()) {
            signal.send(GroupInviteRejectMessage(identity, invite.peerUserId, groupId, "declined"))
        }
    }

    // ── Messages ────────────────────────────────────────────────────────────

    /**
     * Encrypts [plaintext] for each member with a known key and sends it; returns the number of
     * members it went to. The stored copy keeps [localPlaintext] and one receipt per member.
     */
    suspend fun sendGroupMessage(
        groupId: String,
        senderId: String,
        plaintext: ByteArray,
        localPlaintext: ByteArray,
        contentType: String,
    ): Result<Int> = runCatching {
        if (!WireFormat.isGroupId(groupId) || !WireFormat.isUserId(senderId)) error("Identity or group missing")
        // The receiver reads the first byte as the type: 0 text, 1 image, 2 video, 3 file.
        val tag = when (contentType) { "IMAGE" -> 1; "VIDEO" -> 2; "FILE" -> 3; else -> 0 }
        val body = byteArrayOf(tag.toByte()) + plaintext
        val messageId = UUID.randomUUID().toString()
        val recipients = ArrayList<String>()
        var lastPacket = ByteArray(0)
        for (member in groupRepository.groupDao.findGroupMembers(groupId)) {
            if (member.userId == senderId || !WireFormat.isUserId(member.userId)) continue
            val key = getMemberPublicKey(groupId, member.userId)
            if (key == null) {
                AppLogger.warn("Group send: no key for ${member.userId} – key exchange needed")
                continue
            }
            val sessionId = WireFormat.groupSessionId(groupId, senderId, member.userId)
            val cipher = groupCodec.signalClassEncryptor.encrypt(sessionId, key, body).getOrElse {
                AppLogger.warn("Group encrypt for ${member.userId} failed", it)
                continue
            }
            val packet = groupCodec.encode(groupId, messageId, senderId, member.userId, cipher)
            lastPacket = packet
            recipients.add(member.userId)
            deliver(member.userId, packet)
        }
        if (recipients.isEmpty()) error("No member with a key – exchange keys first")
        val now = System.currentTimeMillis()
        groupRepository.saveEncryptedMessage(
            GroupMessage(
                messageId, groupId, senderId, true, lastPacket, contentType, now, localPlaintext,
                true, false, if (contentType == "TEXT") String(localPlaintext, Charsets.UTF_8) else null, null, null,
            ),
        )
        groupRepository.addMembers(messageId, groupId, recipients)
        recipients.size
    }

    /** Sends now when the member is live, else queues the packet and asks for a connection. */
    private suspend fun deliver(peerId: String, packet: ByteArray) {
        val sent = try { peerTransport.trySendLive(peerId, packet).isSuccess } catch (e: Exception) { false }
        if (sent) return
        queued.getOrPut(peerId) { ConcurrentLinkedQueue() }.add(packet)
        try { peerConnectionManager.requestConnection(peerId, true) } catch (e: Exception) { AppLogger.debug("group connect $peerId", e) }
    }

    /** Sends what waits for [peerId], in order; what still fails stays queued. */
    suspend fun flushQueued(peerId: String) {
        val queue = queued[peerId] ?: return
        while (true) {
            val packet = queue.peek() ?: break
            val r = try { peerTransport.trySendLive(peerId, packet) } catch (e: Exception) { Result.failure(e) }
            if (r.isFailure) break
            queue.poll()
        }
    }

    // ── Metadata: rename, picture, remove, leave ────────────────────────────

    /** Stores title and avatar and sends them with the member list to every other member. */
    suspend fun broadcastMeta(groupId: String, senderId: String, title: String, avatarBase64: String?): Result<Unit> = runCatching {
        groupRepository.groupDao.findGroupById(groupId) ?: error("Group not found")
        groupRepository.updateGroup(groupId, title, avatarBase64)
        sendMeta(groupId, senderId, groupRepository.groupDao.findGroupMembers(groupId).map { it.userId })
    }

    suspend fun syncRename(groupId: String, senderId: String, title: String, avatarBase64: String?): Result<Unit> =
        broadcastMeta(groupId, senderId, title, avatarBase64)

    /** Removes [members] locally and sends the new member list to the remaining and the removed. */
    suspend fun removeMembers(groupId: String, senderId: String, members: Collection<String>): Result<Unit> = runCatching {
        groupRepository.groupDao.findGroupById(groupId) ?: error("Group not found")
        val before = groupRepository.groupDao.findGroupMembers(groupId).map { it.userId }
        for (m in members) if (m != senderId) groupRepository.removeMember(groupId, m)
        sendMeta(groupId, senderId, before)
    }

    /** Sends the member list without [userId] to the others, then deletes the group here. */
    suspend fun leaveGroup(groupId: String, userId: String): Result<Unit> = runCatching {
        groupRepository.groupDao.findGroupById(groupId) ?: error("Group not found")
        val before = groupRepository.groupDao.findGroupMembers(groupId).map { it.userId }
        groupRepository.removeMember(groupId, userId)
        sendMeta(groupId, userId, before)
        groupRepository.deleteGroup(groupId)
    }

    private suspend fun sendMeta(groupId: String, senderId: String, recipients: List<String>) {
        val group = groupRepository.groupDao.findGroupById(groupId) ?: return
        val members = membersJson(groupId)
        for (to in recipients) {
            if (to == senderId || !to.startsWith("user-")) continue
            signal.send(GroupMetaUpdateMessage(senderId, to, groupId, group.title, group.avatarBase64, members))
        }
    }

    // ── Keys ────────────────────────────────────────────────────────────────

    /** The member's stored key, else its contact's key; null when neither is known. */
    suspend fun getMemberPublicKey(groupId: String, memberUserId: String, localUserId: String = ""): ByteArray? {
        val stored = groupRepository.groupDao.findGroupMembers(groupId).firstOrNull { it.userId == memberUserId }?.publicKey
        if (stored != null && stored.isNotEmpty()) return stored
        return findContact(memberUserId)?.publicKey?.takeIf { it.isNotEmpty() }
    }

    /** Offers our key to members without one, and opens the members' channels. */
    suspend fun refreshGroupSession(groupId: String, localUserId: String) {
        EnsureMemberLinksJob(this, groupId, localUserId)
        EnsureMemberChannelsJob(this, groupId, localUserId)
    }

    /** Accepts the waiting offer of [from]: stores its key and answers with ours. */
    suspend fun acceptKeyOffer(from: String, groupId: String): Result<Unit> = runCatching {
        val offer = pendingOffers.value.firstOrNull { it.from == from && it.groupId == groupId }
            ?: error("No key offer from $from")
        val key = decodeBase64(offer.publicKey) ?: error("Invalid public key in offer")
        val me = localUserId()
        if (me.isBlank()) error("Local identity missing")
        val name = offer.displayName.ifBlank { from }
        groupRepository.upsertMember(groupId, from, name, key, "MEMBER")
        signal.send(
            GroupKeyAcceptMessage(
                me, from, groupId, localName(me),
                lockManager.getIdentityBase64().getOrThrow(),
                lockManager.getIdentityFingerprint().getOrNull().orEmpty(),
            ),
        )
        keyOfferStates.remove(from)
        pendingOffers.update { list -> list.filter { !(it.from == from && it.groupId == groupId) } }
        events.tryEmit("key_ok:$from")
    }

    // ── Signalling ──────────────────────────────────────────────────────────

    /** Handles the group messages of the signalling stream; the others are ignored. */
    suspend fun handleInCall(event: SignalMessage) {
        try {
            when (event) {
                is GroupInviteMessage -> handleInvite(event)
                is GroupInviteAcceptMessage -> handleJoin(event)
                is GroupInviteRejectMessage -> handleInviteReject(event)
                is GroupKeyOfferMessage -> handleKeyOffer(event)
                is GroupKeyAcceptMessage -> handleGroupKeyAccept(event)
                is GroupKeyRejectMessage -> {
                    keyOfferStates[event.from] = "REJECTED"
                    AppLogger.info("Group key offer rejected by ${event.from}")
                }
                is GroupMetaUpdateMessage -> handleMeta(event)
                else -> {}
            }
        } catch (e: Exception) {
            AppLogger.error("group signal ${event.type}", e)
        }
    }

    private suspend fun handleInvite(msg: GroupInviteMessage) {
        val me = localUserId()
        if (me.isNotBlank() && groupRepository.groupDao.findGroupById(msg.groupId) != null &&
            groupRepository.groupDao.findGroupMembers(msg.groupId).any { it.userId == me }
        ) {
            AppLogger.info("Group invite ignored – already member ${msg.groupId}")
            return
        }
        val by = msg.invitedByName.ifBlank { msg.from }
        val title = msg.groupTitle.ifBlank { "Group" }
        val invite = inviteRepository.receiveGroupInvite(msg.from, by, msg.groupId, title, msg.membersJson)
        activeGroupFlow.value = invite
        try {
            notificationHelper.notifyGroupInvite(msg.groupId, title, by)
        } catch (e: Exception) {
            AppLogger.warn("group invite notify", e)
        }
        events.tryEmit("invite:${msg.groupId}")
    }

    /** Inviter side: the invitee joined. */
    private suspend fun handleJoin(msg: GroupInviteAcceptMessage) {
        groupRepository.groupDao.findGroupById(msg.groupId) ?: return
        val contact = findContact(msg.from)
        groupRepository.upsertMember(msg.groupId, msg.from, msg.displayName.ifBlank { msg.from }, contact?.publicKey, "MEMBER")
        inviteRepository.dao.findPendingInvite("GROUP", msg.from, msg.groupId)?.let { inviteRepository.acceptInvite(it.id) }
        AppLogger.info("Group ${msg.groupId}: ${msg.from} joined")
        events.tryEmit("joined:${msg.from}")
        val me = localUserId()
        if (me.isNotBlank()) scope.launch { refreshGroupSession(msg.groupId, me) }
    }

    /** Inviter side: the invitee declined; it is no longer a member. */
    private suspend fun handleInviteReject(msg: GroupInviteRejectMessage) {
        inviteRepository.dao.findPendingInvite("GROUP", msg.from, msg.groupId)?.let { inviteRepository.declineInvite(it.id) }
        if (groupRepository.groupDao.findGroupById(msg.groupId) != null) groupRepository.removeMember(msg.groupId, msg.from)
        events.tryEmit("declined:${msg.from}")
    }

    private suspend fun handleKeyOffer(offer: GroupKeyOfferMessage) {
        pendingOffers.update { list -> list.filter { !(it.from == offer.from && it.groupId == offer.groupId) } + offer }
        // Both sides offered: the other's offer answers ours.
        if (keyOfferStates[offer.from] == "PENDING_OUT") {
            autoKeyExchange(offer)
        } else {
            keyOfferStates[offer.from] = "PENDING_IN"
        }
    }

    private suspend fun handleMeta(msg: GroupMetaUpdateMessage) {
        val groupId = msg.groupId
        groupRepository.groupDao.findGroupById(groupId) ?: return
        val current = groupRepository.groupDao.findGroupMembers(groupId)
        if (current.none { it.userId == msg.from }) {
            AppLogger.warn("group_meta from non-member ${msg.from} ignored")
            return
        }
        groupRepository.updateGroup(groupId, msg.groupTitle, msg.avatarBase64 ?: "")
        if (msg.membersJson.isBlank()) return
        val listed = parseMembers(groupId, msg.membersJson, System.currentTimeMillis())
        val me = localUserId()
        if (me.isNotBlank() && listed.none { it.userId == me }) {
            // This member was removed.
            groupRepository.deleteGroup(groupId)
            events.tryEmit("removed:$groupId")
            return
        }
        for (m in current) if (listed.none { it.userId == m.userId }) groupRepository.removeMember(groupId, m.userId)
        for (m in listed) if (current.none { it.userId == m.userId }) {
            groupRepository.upsertMember(groupId, m.userId, m.displayName, m.publicKey, m.role)
        }
        events.tryEmit("meta:$groupId")
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    private suspend fun findContact(userId: String) =
        contactRepository.dao.findByTransportId(userId) ?: contactRepository.dao.findById(userId)

    /** `[{"userId","name","pk","role"}]`, the form IncomingMessageHandler reads. */
    private suspend fun membersJson(groupId: String): String {
        val array = JSONArray()
        for (m in groupRepository.groupDao.findGroupMembers(groupId)) {
            array.put(
                JSONObject().put("userId", m.userId).put("name", m.displayName).put("role", m.role)
                    .put("pk", m.publicKey?.let { Base64.encodeToString(it, Base64.NO_WRAP) } ?: ""),
            )
        }
        return array.toString()
    }

    private fun parseMembers(groupId: String, json: String?, now: Long): List<GroupMember> {
        if (json.isNullOrBlank()) return emptyList()
        return try {
            val array = JSONArray(json)
            (0 until array.length()).map { i ->
                val obj = array.getJSONObject(i)
                val pk = obj.optString("pk")
                GroupMember(
                    groupId, obj.getString("userId"), obj.optString("name"),
                    if (pk.isBlank()) null else decodeBase64(pk), obj.optString("role", "MEMBER"), now,
                )
            }
        } catch (e: Exception) {
            AppLogger.warn("group members parse", e)
            emptyList()
        }
    }
}

/** Which peers' data channels are open, as [GroupManager.stateHolder] hands it out. */
class GroupStateHolder(val events: kotlinx.coroutines.flow.StateFlow<Map<String, Boolean>>)
