/*
 * Receives decoded transport messages, strips an optional addressing envelope, drops packets meant
 * for another user, and routes the rest by kind. Control messages update delivery, read, reaction,
 * session-repair, receipt and invite state. JSON group envelopes are decrypted with the group
 * codec and saved as group messages. All other payloads go through the direct path, which
 * decrypts, stores, acknowledges and notifies. Both decrypt paths share one mutex, and each keeps
 * its own recent-message map so repeats are dropped before any work. Repair requests are throttled
 * per peer and run on the handler's own coroutine scope.
 */
package app.chat

import app.chat3.ActiveChatTracker
import app.chat3.NotificationHelper
import app.contacts.ContactRepository
import app.contacts.GroupRepository
import app.contacts.InviteRepository
import app.contacts.MessageRepository
import app.crypto.ratchet.SessionCipher
import app.data.files.ContentType
import app.data.files.Envelope
import app.data.files.GroupPacketCodec
import app.data.files.ParsedQuote
import app.data.keys.MessageLockManager
import app.logging.AppLogger
import app.transport.DeliveryAck
import app.transport.GroupDeliveryAck
import app.transport.GroupInviteWire
import app.transport.GroupReadAck
import app.transport.IncomingMessage
import app.transport.PeerTransport
import app.transport.ProfileSyncService
import app.transport.Reaction
import app.transport.ReadAck
import app.transport.Repair
import app.transport.WireFormat
import app.chat.ui.EditPayloadParser
import chat.model.ChatGroup
import chat.model.Contact
import chat.model.GroupMember
import chat.model.GroupMessage
import org.json.JSONObject
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.spec.X509EncodedKeySpec
import java.util.Collections
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class IncomingMessageHandler(
    val transportManager: PeerTransport,
    val contactRepository: ContactRepository,
    val messageRepository: MessageRepository,
    val activeChatTracker: ActiveChatTracker,
    val notificationHelper: NotificationHelper,
    val signalClassEncryptor: SessionCipher,
    val profileSyncService: ProfileSyncService,
    val groupRepository: GroupRepository,
    val inviteRepository: InviteRepository,
    val groupCrypto: GroupPacketCodec,
    val profileStore: UserProfileStore,
    val fidoKeyManager: MessageLockManager,
    val reactionStore: ReactionStore
) {
    /**
     * Read by start: while it is true, start returns without launching a collector.
     */
    @Volatile var started = false
    /**
     * SupervisorJob keeps one failing child (collector, repair sender, peer send job) from
     * cancelling the others, and the IO dispatcher suits their database and network calls.
     */
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val sendMutex: Mutex = Mutex()
    /**
     * Held around every decodePacket and decrypt call in this class, so group and direct
     * decryptions never overlap; the direct path keeps it through storing and acknowledging as
     * well.
     */
    val decryptMutex: Mutex = Mutex()
    /**
     * Maps the SHA-256 hex of a raw direct payload to the time it was last handled;
     * handleDirectMessage skips a payload whose entry is under a day old. The synchronized wrapper
     * lets concurrently running handlers share it.
     */
    val savedHashes: MutableMap<String, Long> = Collections.synchronizedMap(BoundedLruMap(64, 0.75f, true, 1))
    /**
     * Keys have the form "groupId|messageId" and values hold the decryption time; a key found here
     * makes handleGroupMessage drop the packet before any key lookup or decryption.
     */
    val recentGroupMessages: MutableMap<String, Long> = Collections.synchronizedMap(BoundedLruMap(128, 0.75f, true, 0))

    // per-peer throttle for repair requests
    val lastRepairAt = ConcurrentHashMap<String, Long>()

    /**
     * Launches IncomingMessageCollector on scope, passing this handler, and returns at once
     * without waiting for collection.
     */
    fun start() {
        if (started) return
        scope.launch { IncomingMessageCollector(this@IncomingMessageHandler).collect() }
    }

    /**
     * Lowercase hex of the digest, always 64 characters, so byte-identical payloads always share
     * one savedHashes key.
     */
    fun hashPayload(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    /**
     * Prefers the profile's user id and otherwise derives one from the identity fingerprint. For
     * example, "AB CD EF 01 23 45 67" loses its spaces, is cut to 12 characters and lowercased,
     * giving "user-abcdef012345". When no fingerprint is available it returns "", and callers
     * guard on blankness before comparing ids.
     */
    fun localUserId(): String {
        val userId = profileStore.profileFlow.value.userId
        if (!userId.isNullOrBlank()) return userId
        val fingerprint = fidoKeyManager.getIdentityFingerprint().getOrNull() ?: return ""
        val shortId = fingerprint.replace(" ", "").take(12).lowercase(Locale.ROOT)
        return "user-$shortId"
    }

    /**
     * Tries the id as a primary id, then as a transport id, then scans the full contact list
     * matching either field; it returns null only after all three fail.
     */
    suspend fun findContact(id: String): Contact? {
        contactRepository.dao.findById(id)?.let { return it }
        contactRepository.dao.findByTransportId(id)?.let { return it }
        return contactRepository.listContacts().firstOrNull { it.id == id || it.transportId == id }
    }

    /**
     * Re-encrypts every still-undelivered message for this contact with the
     * current session and sends it again.
     */
    suspend fun reencryptPending(contact: Contact, peerId: String) {
        val pending = messageRepository.getUndeliveredForContact(contact.id)
        if (pending.isEmpty()) return
        // With no resolvable user id nothing is re-sent at all; messages lacking localPlaintext or
        // failing to encrypt are skipped one by one.
        val target = WireFormat.firstUserId(contact.transportId, contact.id) ?: return
        AppLogger.log.info("REPAIR re-encrypt ${pending.size} pending for $target")
        for (m in pending) {
            val plain = m.localPlaintext ?: continue
            // prepend the content-type byte
            val framed = byteArrayOf(m.contentType.ordinal.toByte()) + plain
            // Encryption uses the session named by peerId, while the send below goes to the
            // resolved user id target.
            val enc = signalClassEncryptor.encrypt(peerId, contact.publicKey, framed)
            if (enc.isFailure) continue
            val encrypted = enc.getOrThrow()
            // The stored ciphertext is replaced before sending, so the database matches what goes
            // out even when the send throws.
            messageRepository.messageDao.updateEncryptedPayload(m.id, encrypted)
            try {
                transportManager.sendWithRetries(target, encrypted)
            } catch (e: Exception) {
            }
        }
    }


    /**
     * Throttles repairs to one per peerId every 12 seconds. With a last repair at 100_000 ms, a
     * call at 105_000 returns (5_000 < 12_000) and a call at 113_000 proceeds. With no earlier
     * entry, 0 is used, so the first call always proceeds.
     */
    fun scheduleRepair(
        contact: Contact,
        peerId: String,
        fromPeer: String
    ) {
        val now = System.currentTimeMillis()
        val last = lastRepairAt.get(peerId)
        if (now - (last ?: 0L) < 12_000L) return
        lastRepairAt.put(peerId, now)
        // reset our own session with the peer as well
        try {
            // The local session is cleared synchronously, before the request is launched, so the
            // next decrypt or encrypt for this peer starts fresh.
            signalClassEncryptor.resetSession(peerId)
        } catch (_: Exception) {
        }
        // The request runs on scope, so scheduleRepair returns without waiting for the send.
        scope.launch { RepairRequestSender(this@IncomingMessageHandler, fromPeer, contact, peerId).run() }
    }

    /**
     * Every exception from unwrapping, dispatching or handling is caught and logged at the bottom,
     * so one bad packet never stops the caller.
     */
    suspend fun handleIncoming(incoming: IncomingMessage) {
        try {
            var payload = incoming.payload
            // Without an envelope the raw payload is used as is; with one, only its body is passed
            // on.
            val unwrapped = WireFormat.unwrapEnvelope(payload)
            if (unwrapped != null) {
                val recipient = unwrapped.recipientUserId
                val me = localUserId()
                // drop messages addressed to another user
                if (!me.isNullOrBlank() && !recipient.isNullOrBlank() && recipient != me) {
                    AppLogger.log.warn("DROP misrouted msg from ${incoming.fromPeerId} intended for $recipient (I am $me)")
                    return
                }
                payload = unwrapped.body
            }
            val msg = incoming.withPayload(payload)

            // A null parse means the payload is not a control message: it is tried as a group
            // envelope first and handed to the direct path only if handleGroupMessage returns
            // false.
            when (val control = WireFormat.parseControlMessage(msg.payload)) {
                null -> {
                    if (handleGroupMessage(msg.fromPeerId, msg.payload)) return
                    handleDirectMessage(msg)
                }
                is DeliveryAck -> {
                    // Marks our sent message whose digest matches as delivered; the returned id is
                    // only logged.
                    val messageId = messageRepository.markOutgoingDelivered(control.hashHex)
                    AppLogger.log.info("Delivery ACK hash=${control.hashHex.take(12)}… msg=$messageId")
                }
                is Reaction -> {
                    // The reaction is applied only when a stored message matches the digest and
                    // the emoji is non-blank; otherwise it is silently ignored.
                    val messageId = messageRepository.findMessageByDigest(control.hashHex)
                    if (messageId != null && !control.emoji.isNullOrBlank()) {
                        reactionStore.setReaction(messageId, control.emoji)
                        AppLogger.log.info("Reaction ${control.emoji} on $messageId")
                    }
                }
                is ReadAck -> {
                    // When no message could be marked read, it falls back to marking it delivered
                    // and then setting its read flag, so a read receipt that arrives before the
                    // delivery receipt still takes effect.
                    val readId = messageRepository.markOutgoingRead(control.hashHex)
                    if (readId == null) {
                        val deliveredId = messageRepository.markOutgoingDelivered(control.hashHex)
                        if (deliveredId != null) {
                            messageRepository.messageDao.updateRead(deliveredId)
                        }
                    }
                    AppLogger.log.info("Read ACK hash=${control.hashHex.take(12)}…")
                }
                is Repair -> {
                    // A peer asks us to reset our session with it.
                    val contact = findContact(msg.fromPeerId)
                    // The session name is resolved in this order: first user id of the contact,
                    // then a non-blank transport id, then the contact id. With no known contact,
                    // the raw sender peer id is used.
                    val peerId =
                        if (contact != null) WireFormat.firstUserId(contact.transportId, contact.id)
                        ?: contact.transportId.takeUnless { it.isNullOrBlank() }
                        ?: contact.id
                        else msg.fromPeerId
                    signalClassEncryptor.resetSession(peerId)
                    AppLogger.log.warn("REPAIR from ${msg.fromPeerId} – ratchet cleared for $peerId")
                    if (contact != null) {
                        // The follow-up job is launched only for known contacts, since it needs
                        // the Contact record.
                        scope.launch { PeerSendJob(this@IncomingMessageHandler, contact, peerId)() }
                    }
                }
                is GroupDeliveryAck -> {
                    // The receipt result is only logged here; nothing else in this handler acts on
                    // it.
                    val all = groupRepository.hasUnsentReceipt(control.messageId, msg.fromPeerId)
                    AppLogger.log.info("Group gack msg=${control.messageId} from=${msg.fromPeerId} allDelivered=$all")
                }
                is GroupReadAck -> {
                    val all = groupRepository.hasUnsyncedReceipt(control.messageId, msg.fromPeerId)
                    AppLogger.log.info("Group gread msg=${control.messageId} from=${msg.fromPeerId} allRead=$all")
                }
                is GroupInviteWire -> {
                    // membership declaration received over a data-channel
                    AppLogger.log.info("Group invite over DC from=${control.fromUserId} group=${control.groupId}")
                    try {
                        val me = localUserId()
                        var alreadyMember = false
                        // Membership is checked only when the local id is known and the group
                        // already exists locally; otherwise the invite is always processed.
                        if (me.isNotBlank() && groupRepository.groupDao.findGroupById(control.groupId) != null) {
                            val members = groupRepository.groupDao.findGroupMembers(control.groupId)
                            alreadyMember = members.any { it.userId == me }
                        }
                        if (alreadyMember) {
                            AppLogger.log.info("DC group invite ignored – already member ${control.groupId}")
                            // This return leaves handleIncoming itself, so an invite for a group
                            // we already belong to creates no invite and no notification.
                            return
                        }
                        val now = System.currentTimeMillis()
                        val groupId = control.groupId
                        val list = ArrayList<GroupMember>()
                        try {
                            val array = org.json.JSONArray(control.membersJson)
                            for (i in 0 until array.length()) {
                                val obj = array.getJSONObject(i)
                                val pk = obj.optString("pk")
                                val publicKey =
                                    if (pk.isNullOrBlank()) null else try {
                                        android.util.Base64.decode(pk, 0)
                                    } catch (e: Exception) {
                                        null
                                    }
                                list.add(
                                    GroupMember(
                                        groupId,
                                        obj.getString("userId"),
                                        obj.optString("name"),
                                        publicKey,
                                        obj.optString("role", "MEMBER"),
                                        now
                                    )
                                )
                            }
                        } catch (e: Exception) {
                            AppLogger.log.warn("parse DC group members", arrayOf(), e)
                        }
                        if (list.none { it.userId == me } && me.isNotBlank()) {
                            list.add(
                                GroupMember(
                                    groupId,
                                    me,
                                    "Me",
                                    role = "MEMBER",
                                    joinedAt = now
                                )
                            )
                        }
                        val title =
                            if (control.groupTitle.isNullOrBlank()) "Group" else control.groupTitle
                        val invitedBy =
                            if (control.invitedByName.isNullOrBlank()) control.fromUserId else control.invitedByName
                        // The invite is stored with the raw membersJson, a default title of
                        // "Group" and the sender's id when no inviter name was sent.
                        inviteRepository.receiveGroupInvite(
                            control.fromUserId,
                            invitedBy,
                            groupId,
                            title,
                            control.membersJson
                        )
                        notificationHelper.notifyGroupInvite(
                            groupId,
                            if (control.groupTitle.isNullOrBlank()) "group" else control.groupTitle,
                            if (control.invitedByName.isNullOrBlank()) control.fromUserId else control.invitedByName
                        )
                    } catch (e: Exception) {
                        AppLogger.log.error("DC group invite apply", arrayOf(), e)
                    }
                }
                else -> profileSyncService.handleIncoming(msg.fromPeerId, msg.payload)
            }
        } catch (e: Exception) {
            // Exceptions not caught by the inner handlers end up here and are logged, never
            // rethrown.
            AppLogger.log.error("IncomingMessageHandler failed", arrayOf(), e)
        }
    }

    // ---- group path ----
    /** Returns true if the payload was a group envelope (handled or dropped). */
    suspend fun handleGroupMessage(fromPeer: String, payload: ByteArray): Boolean {
        // Returns false only when the payload does not look like a group envelope: it is empty,
        // has the wrong first byte, is not valid JSON, or lacks "g" or "body". Every later outcome
        // returns true, so a malformed or undecryptable group packet never falls through to the
        // direct path.
        if (payload.isEmpty() || payload[0] != 123.toByte()) return false // not JSON
        val json = try {
            JSONObject(String(payload, Charsets.UTF_8))
        } catch (e: Exception) {
            return false
        }
        if (!json.has("g") || !json.has("body")) return false

        // A packet counts as a probe either through its "probe" flag or through a message id
        // starting with "probe-". A decoding failure here still returns true, so the packet is
        // dropped.
        val env = try {
            Envelope(
                json.getString("g"),
                json.optString("m"),
                json.optString("from"),
                json.optString("to").takeUnless { it.isNullOrBlank() },
                json.optInt("v", 1),
                android.util.Base64.decode(json.getString("body"), 0),
                json.optBoolean("probe", false) || json.optString("m").startsWith("probe-")
            )
        } catch (e: Exception) {
            AppLogger.log.warn("group envelope parse", arrayOf(), e)
            return true
        }
        val groupId = env.groupId
        // A blank sender id in the envelope falls back to the transport peer that delivered it.
        val senderId = if (env.senderUserId.isBlank()) fromPeer else env.senderUserId

        val existing = groupRepository.groupDao.findGroupById(groupId)
        // An unknown group gets a stub titled "Group" whose members are the sender and the local
        // user, so the message can still be saved; if creating the stub fails, the packet is
        // dropped.
        if (existing == null) {
            AppLogger.log.warn("Group message for unknown group $groupId – creating local stub")
            try {
                val now = System.currentTimeMillis()
                val group = ChatGroup(groupId, "Group", senderId, now, now, null)
                val members =
                    listOf(
                        GroupMember(groupId, senderId, senderId, joinedAt = now),
                        GroupMember(groupId, localUserId(), "Me", joinedAt = now)
                    )
                groupRepository.saveGroupWithMembers(group, members)
            } catch (e: Exception) {
                AppLogger.log.error("stub group create failed", arrayOf(), e)
                return true
            }
        }

        // Packets without a message id skip duplicate detection entirely and later get a random
        // UUID.
        val messageId = if (env.messageId.isBlank()) "" else env.messageId
        if (messageId.isNotBlank()) {
            if (recentGroupMessages.containsKey("$groupId|$messageId")) {
                AppLogger.log.debug("Skip duplicate group msg $messageId")
                return true
            }
        }

        // sender key: contact's public key, else the key stored with the group member
        val contact = findContact(senderId) ?: findContact(fromPeer)
        // The contact's key wins; the group member record is consulted only when it is missing or
        // empty.
        var senderKey: ByteArray? = contact?.publicKey
        if (senderKey == null || senderKey.isEmpty()) {
            senderKey = groupRepository.groupDao.findGroupMembers(groupId).firstOrNull { it.userId == senderId }?.publicKey
        }
        if (senderKey == null || senderKey.isEmpty()) {
            AppLogger.log.warn("Group decrypt: no valid public key for sender=$senderId – need key exchange"); return true
        }
        // The key is parsed as an X.509 EC public key only to check that it is well formed; the
        // raw senderKey bytes are what decodePacket receives.
        val publicKey = try {
            KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(senderKey))
        } catch (e: Exception) {
            null
        }
        if (publicKey == null) {
            AppLogger.log.warn("Group decrypt: no valid public key for sender=$senderId – need key exchange"); return true
        }

        val me = localUserId()
        // A blank recipient in the envelope defaults to the local user; when a local id is known,
        // a packet addressed to anyone else is dropped.
        val recipient = env.recipientUserId?.takeUnless { it.isBlank() } ?: me
        if (recipient.isBlank()) {
            AppLogger.log.error("Group decrypt: missing recipient / local user id")
            return true
        }
        if (me.isNotBlank() && recipient != me) {
            AppLogger.log.warn("DROP group msg for $recipient (I am $me) from=$senderId")
            return true
        }
        // The structured session id is used only when the group id and both user ids pass
        // WireFormat's checks; otherwise it falls back to "grp:groupId:sender:recipient", so each
        // sender–recipient pair in a group has its own session.
        val sessionId =
            if (WireFormat.isGroupId(groupId) && WireFormat.isUserId(senderId) && WireFormat.isUserId(recipient)) {
                WireFormat.groupSessionId(groupId, senderId, recipient)
            } else {
                "grp:$groupId:$senderId:$recipient"
            }

        // serialize decryption
        decryptMutex.lock(null)
        // The mutex is released in finally, so an exception from decodePacket cannot leave later
        // decryptions blocked.
        val plain = try {
            @Suppress("UNCHECKED_CAST")
            (groupCrypto.decodePacket(sessionId, senderKey, env.ciphertext) as Result<ByteArray>)
        } finally {
            decryptMutex.unlock(null)
        }
        // On failure the session is reset and the message id is not recorded, so a resent copy
        // with the same id is decrypted again instead of being skipped as a duplicate.
        if (plain.isFailure) {
            AppLogger.log.warn("Group v2 decrypt failed from=$senderId session=$sessionId – reset session", arrayOf(), plain.exceptionOrNull())
            try {
                groupCrypto.signalClassEncryptor.resetSession(sessionId)
            } catch (_: Exception) {
            }
            return true
        }
        val plaintext = plain.getOrThrow()
        // The id is recorded only after a successful decryption, which is what makes later copies
        // duplicates.
        if (messageId.isNotBlank()) recentGroupMessages.put("$groupId|$messageId", System.currentTimeMillis())

        // probes are acknowledged but neither stored nor shown
        if (env.probe || messageId.startsWith("probe-")) {
            // Acknowledgements go only to sender ids that start with "user-" and have something
            // after that prefix, and only when a message id exists to acknowledge.
            if (messageId.isNotBlank() && senderId.isNotBlank() && senderId.startsWith("user-") && senderId.length > 5) {
                try {
                    val ack =
                        ("OSC1" + JSONObject().put("t", "gack").put("g", groupId).put("m", messageId))
                            .toByteArray(Charsets.UTF_8)
                    transportManager.trySendLive(senderId, ack)
                } catch (_: Exception) {
                }
            }
            AppLogger.log.info("Group probe consumed (hidden) group=$groupId from=$senderId")
            return true
        }

        // The local id stays stable for identified messages; anonymous ones get a fresh UUID on
        // every receipt.
        val msgId = if (messageId.isBlank()) UUID.randomUUID().toString() else messageId
        val first = plaintext.firstOrNull()
        // The first plaintext byte selects the type: 1 is IMAGE, 2 is VIDEO, 3 is FILE, and
        // anything else, including an empty plaintext, is TEXT.
        val type =
            when (if (first != null) first.toInt() and 0xFF else -1) {
                1 -> "IMAGE"
                2 -> "VIDEO"
                3 -> "FILE"
                else -> "TEXT"
            }
        // TEXT drops the lead byte only when it is 0, while other types always drop it. For
        // example, [0,h,i] becomes "hi", but [5,h,i] stays TEXT with all three bytes kept.
        val body =
            if (type == "TEXT") {
                if (plaintext.isNotEmpty()) {
                    val lead = plaintext[0]
                    if (lead.toInt() and 0xFF == 0) plaintext.copyOfRange(1, plaintext.size) else plaintext
                } else plaintext
            } else {
                if (plaintext.isNotEmpty()) plaintext.copyOfRange(
                    1,
                    plaintext.size
                )
                else plaintext
            }

        AppLogger.log.info("Group v2 RX group=$groupId from=$senderId type=$type len=${body.size}")
        // The record keeps both the received ciphertext and the decoded body, with a receive-time
        // timestamp.
        val e =
            GroupMessage(
                msgId,
                groupId,
                senderId,
                false,
                env.ciphertext,
                type,
                System.currentTimeMillis(),
                body,
                false,
                false,
                null,
                null,
                null
            )
        groupRepository.saveEncryptedMessage(e)

        // The acknowledgement is sent after saving, under the same sender-id rule as the probe
        // path; a send failure is only logged.
        if (messageId.isNotBlank() && senderId.isNotBlank() && senderId.startsWith("user-") && senderId.length > 5) {
            try {
                val ack =
                    ("OSC1" + JSONObject().put("t", "gack").put("g", groupId).put("m", messageId))
                        .toByteArray(Charsets.UTF_8)
                transportManager.trySendLive(senderId, ack)
            } catch (ex: Exception) {
                AppLogger.log.warn("group gack send", arrayOf(), ex)
            }
        }

        // When the group chat is in view, the message is still saved and acknowledged, and only
        // the notification is skipped.
        if (activeChatTracker.shouldSuppressNotification(groupId, null)) {
            AppLogger.log.info("Group v2 message decrypted group=$groupId from=$senderId len=${plaintext.size}")
            return true
        }
        val groupTitle = try {
            groupRepository.groupDao.findGroupById(groupId)?.title
        } catch (ex: Exception) {
            null
        }
        try {
            val title = groupTitle ?: "Group"
            // Both notification ids come from the group id's hash masked to non-negative, so every
            // message from one group reuses the same ids.
            notificationHelper.notifyRouted(
                (groupId.hashCode() and 0x7fffffff) xor 0x22,
                (groupId.hashCode() and 0x7fffffff) xor 0x33,
                if (title.isBlank()) "Group" else title,
                "New encrypted group message",
                mapOf("open_group_id" to groupId)
            )
        } catch (ex: Exception) {
            AppLogger.log.warn("Group notify", arrayOf(), ex)
        }
        AppLogger.log.info("Group v2 message decrypted group=$groupId from=$senderId len=${plaintext.size}")
        return true
    }

    // ---- direct 1:1 path ----
    suspend fun handleDirectMessage(msg: IncomingMessage) {
        // Duplicate detection uses the hash of the raw ciphertext, so only byte-identical
        // redeliveries within a day are skipped early.
        val hash = hashPayload(msg.payload)
        val last = savedHashes.get(hash)
        // skip payloads already saved within the last day
        if (last != null && System.currentTimeMillis() - last < 86_400_000L) {
            AppLogger.log.debug("Skip already-saved payload")
            return
        }

        // resolve peer (handle "manual-offer" / "remote-peer" temp ids)
        var peerId = msg.fromPeerId
        // A temporary peer id is attributed only when exactly one contact exists; with zero or
        // several contacts the message is dropped.
        if (peerId == "manual-offer" || peerId == "remote-peer") {
            val contacts = contactRepository.listContacts()
            if (contacts.size != 1) {
                AppLogger.log.warn("Temp peer id ${peerId} with ${contacts.size} contacts – cannot attribute safely")
                return
            }
            // The single contact's transport id is preferred, and its primary id is used when that
            // is blank.
            peerId = contacts[0].transportId.takeUnless { it.isNullOrBlank() } ?: contacts[0].id
        }

        // reject unknown incoming peers
        val contact = findContact(peerId)
        if (contact == null) {
            AppLogger.log.warn("Drop message from unknown/deleted peer ${msg.fromPeerId}")
            return
        }

        // this exact ciphertext is already stored: a duplicate, no repair needed
        if (messageRepository.hasIncomingFromContact(contact.id, msg.payload)) {
            savedHashes.put(hash, System.currentTimeMillis())
            AppLogger.log.debug("Skip duplicate already in DB")
            return
        }

        // Only payloads whose first byte is 2 are decrypted; anything else is dropped and its hash
        // is recorded so it is not re-examined.
        if (msg.payload.isEmpty() || msg.payload[0] != 2.toByte()) {
            AppLogger.log.warn("Drop unsupported (non Signal-class) packet from ${contact.displayName} size=${msg.payload.size}")
            savedHashes.put(hash, System.currentTimeMillis())
            return
        }

        decryptMutex.lock(null)
        try {
            // The session name follows the same fallback order as the repair and ACK targets, so
            // all three refer to the same session.
            val sessionName =
                WireFormat.firstUserId(contact.transportId, contact.id) ?: contact.transportId.takeUnless { it.isNullOrBlank() } ?: contact.id
            val decrypted = signalClassEncryptor.decrypt(sessionName, contact.publicKey, msg.payload)

            // A failed decryption records the hash, so the same packet is not retried, and
            // requests a throttled repair from the sender.
            if (decrypted.isFailure) {
                AppLogger.log.warn("v2 decrypt on receive failed – auto REPAIR ${sessionName}")
                savedHashes.put(hash, System.currentTimeMillis())
                scheduleRepair(contact, sessionName, msg.fromPeerId)
                return
            }

            val bytes = decrypted.getOrThrow()
            val first = bytes.firstOrNull()
            val typeIndex = if (first != null) first.toInt() and 0xFF else -1
            // The lead byte indexes ContentType, mirroring the ordinal byte that reencryptPending
            // prepends. An out-of-range index or an empty plaintext falls back to TEXT, and that
            // first byte is always removed from the stored payload.
            val contentType = ContentType.values().getOrNull(typeIndex) ?: ContentType.TEXT
            var payload = if (bytes.isEmpty()) ByteArray(0) else bytes.copyOfRange(1, bytes.size)

            var replyTo: String? = null
            var replyPreview: String? = null
            if (contentType == ContentType.TEXT) {
                val text = String(payload, Charsets.UTF_8)
                // A parsed quote replaces the stored body with the quote's body and sets the reply
                // id and preview; the checks below still use the full decoded text.
                val quote: ParsedQuote? = EditPayloadParser.parseQuote(text)
                if (quote != null) {
                    payload = quote.body.toByteArray(Charsets.UTF_8)
                    replyTo = quote.quotedId
                    replyPreview = quote.preview
                }
                // An edit carries three newline-separated parts: the marker, the digest of the
                // target's stored ciphertext, and the new text. Fewer than three parts leave
                // everything unchanged, but the edit is still consumed and acknowledged.
                val isEdit = text.startsWith("OSMEDIT1")
                if (isEdit) {
                    val lines = text.split("\n", limit = 3)
                    if (lines.size >= 3) {
                        // Only a message this contact sent here can be the target of its edit.
                        val targetId = messageRepository.messageDao.getIncomingForContactByTimestamp(contact.id)
                            .firstOrNull { messageRepository.computeDigest(it.encryptedPayload) == lines[1].trim() }?.id
                        if (targetId != null) {
                            messageRepository.insertPayload(targetId, lines[2])
                            AppLogger.log.info("Applied edit to $targetId")
                        }
                    }
                    // Edits are never stored as new messages; the hash is recorded and the
                    // function returns after acknowledging.
                    savedHashes.put(hash, System.currentTimeMillis())
                    // acknowledge the edit; a failed ACK is ignored here
                    try {
                        val digest = messageRepository.computeDigest(msg.payload)
                        val peerForAck =
                            WireFormat.firstUserId(contact.transportId, contact.id)
                                ?: contact.transportId.takeUnless { it.isNullOrBlank() } ?: contact.id
                        val ack =
                            ("OSC1" + JSONObject().put("t", "ack").put("h", digest)).toByteArray(Charsets.UTF_8)
                        val sent = transportManager.trySendLive(peerForAck, ack)
                        if (sent.isFailure) transportManager.reconnectPeer(peerForAck)
                    } catch (_: Exception) {
                    }
                    return
                }
                // This exact trimmed text deletes the whole local history with this contact and is
                // not stored itself.
                if (text.trim() == "WIPEALLNOW") {
                    messageRepository.messageDao.deleteForContact(contact.id)
                    AppLogger.log.warn("WIPEALLNOW from ${contact.displayName} – local history cleared")
                    savedHashes.put(hash, System.currentTimeMillis())
                    return
                }
            }

            // Both the raw ciphertext and the decoded payload are stored; the sender's delivery
            // ACK refers back to the digest of that ciphertext.
            messageRepository.insertIncoming(contact.id, msg.payload, contentType, payload, replyTo, replyPreview)

            // send an ACK back so the sender can mark the message delivered
            try {
                // The digest is taken over the raw ciphertext as received, which is the value the
                // sender matches in its DeliveryAck handling.
                val digest = messageRepository.computeDigest(msg.payload)
                val peerForAck =
                    WireFormat.firstUserId(contact.transportId, contact.id)
                        ?: contact.transportId.takeUnless { it.isNullOrBlank() } ?: contact.id
                val ack =
                    ("OSC1" + JSONObject().put("t", "ack").put("h", digest)).toByteArray(Charsets.UTF_8)
                val sent = transportManager.trySendLive(peerForAck, ack)
                // A failed live send triggers a reconnect to the peer, while the message itself
                // stays stored.
                if (sent.isFailure) transportManager.reconnectPeer(peerForAck)
            } catch (e: Exception) {
                AppLogger.log.warn("delivery ACK send failed", arrayOf(), e)
            }

            AppLogger.log.info("v2 RX decrypted once for ${contact.displayName} len=${payload.size}")
        } finally {
            // The mutex is released even when storing or acknowledging throws; the exception then
            // reaches handleIncoming's catch.
            decryptMutex.unlock(null)
        }

        // The hash is recorded only after the message was stored, so a failure before this point
        // lets a redelivery be processed again.
        savedHashes.put(hash, System.currentTimeMillis())
        // The notification is shown unless this contact's chat is open; the tracker is given both
        // the contact id and the transport id.
        if (!activeChatTracker.shouldSuppressNotification(contact.id, contact.transportId)) {
            notificationHelper.notifyContactMessage(contact.id, contact.displayName)
        }
    }
}
