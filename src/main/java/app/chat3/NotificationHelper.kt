/*
 * Posts and removes this app's notifications on one high-importance channel that the constructor
 * creates, and every notify call depends on that channel. Contact messages, group invites, contact
 * invites and update notices each build an Intent to MainActivity with routing extras, wrap it in
 * an immutable PendingIntent and post it under an ID taken from a hash of the contact, group or
 * invite ID. Contact invites and update notices go through the shared notifyRouted path. Because
 * IDs are recomputed from the same IDs, cancelForContact can later remove a contact's message
 * notification. On Android 13 and later each posting method first checks POST_NOTIFICATIONS and
 * does not post without it.
 */
package app.chat3

import app.chat.ui.LocalizedText
import si.privarex.securechat.MainActivity
import timber.log.Timber

import android.Manifest
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

/**
 * Shows notifications for new encrypted messages.
 * - Contact name in title
 * - Generic body text (never leaks message content)
 * - Tapping opens MainActivity and navigates to the contact's messages
 */
class NotificationHelper(private val context: Context) {

    companion object {
        /**
         * Every notification this class posts uses this channel ID, and clearLauncherBadge relies
         * on that to find them; a new ID creates a separate channel and leaves the old one in
         * place.
         */
        private const val CHANNEL_ID = "secure_chat_messages_lockscreen"

        /**
         * XORed into invite notification IDs so they differ from the request code built from the
         * same hash, which uses 0x55.
         */
        private const val INVITE_NOTIFY_ID = 0x44
    }

    /**
     * Runs on every construction; re-creating an existing channel only updates its name and
     * description, so the importance, vibration, lights and lock-screen settings below apply only
     * when the channel is first created.
     */
    init {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Messages (lock screen)",
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = "New messages – shown on lock screen"
            enableVibration(true)
            enableLights(true)
            setShowBadge(true)
            // PUBLIC → visible before unlock
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            // Notifications on this channel do not break through Do Not Disturb.
            setBypassDnd(false)
        }
        val nm = context.getSystemService(NotificationManager::class.java)
        nm?.createNotificationChannel(channel)
        Timber.e("Notification channel ${CHANNEL_ID} created (PUBLIC lock screen)")
    }

    /**
     * ID and request code both start from the invite ID hash with the sign bit cleared, then XOR
     * different constants. Example: a hash of -1 masks to 0x7FFFFFFF, giving ID 0x7FFFFFBB and
     * request code 0x7FFFFFAA. A second invite with the same ID replaces the first notification.
     */
    fun showContactInvite(inviteId: String, body: String) {
        notifyRouted(
            id = (inviteId.hashCode() and 0x7fffffff) xor INVITE_NOTIFY_ID,
            contentIntentRequestCode = (inviteId.hashCode() and 0x7fffffff) xor 0x55,
            title = "Contact invite",
            body = body,
            extras = mapOf(
                "open_invites" to "1",
                "open_invite_id" to inviteId,
            ),
        )
    }


    /**
     * Remove the OS notification for a contact.
     */
    fun cancelForContact(contactId: String) {
        try {
            val nm = NotificationManagerCompat.from(context)
            // Uses the same masked hash as the ID in notifyContactMessage, so it removes exactly
            // that contact's message notification; failures are only logged.
            nm.cancel(contactId.hashCode() and 0x7fffffff)
        } catch (e: Exception) {
            Timber.i("cancelForContact failed", arrayOf<Any?>(), e)
        }
    }

    /**
     * Removes every active notification on the message channel, which includes invite, group and
     * update notices because they share it; notifications on other channels stay.
     */
    fun clearLauncherBadge() {
        // Only cancel notifications on the message channel, not cancelAll().
        try {
            val nm = context.getSystemService(NotificationManager::class.java) ?: return
            val list = nm.activeNotifications
            if (list != null) {
                for (sbn in list.filter { (it.notification.channelId ?: "") == CHANNEL_ID }) {
                    // Cancels by tag and ID together, because a notification posted with a tag is
                    // not matched by its ID alone.
                    nm.cancel(sbn.tag, sbn.id)
                }
            }
            Timber.e("Launcher message badge cleared")
        } catch (e: Exception) {
            Timber.i("clearLauncherBadge", arrayOf<Any?>(), e)
        }
    }

    /**
     * Reports whether the keyguard is showing; any failure, including a missing service, counts as
     * unlocked.
     */
    fun isDeviceLocked(): Boolean = try {
        val km = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        km.isKeyguardLocked
    } catch (_: Exception) {
        false
    }

    /**
     * Show notification that a new version is available.
     */
    fun notifyUpdateAvailable(versionName: String, notes: String) {
        // The fixed ID makes each new update notice replace the previous one instead of stacking;
        // the body falls back to a settings hint when the notes are blank.
        notifyRouted(
            id = 659725,
            contentIntentRequestCode = 659726,
            title = "Update $versionName available",
            body = notes.ifBlank { "Open Settings → About app to install." },
            extras = emptyMap(),
        )
    }

    /**
     * Holds a partial wake lock for at most 8 seconds while posting and releases it in finally.
     * Blank names are replaced: groupName "" and invitedByName "" give the body Someone added you
     * to "Group".
     */
    fun notifyGroupInvite(groupId: String, groupName: String, invitedByName: String) {
        // Android 13+: need POST_NOTIFICATIONS.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                Timber.w("POST_NOTIFICATIONS not granted – cannot show group invite")
                return
            }
        }
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ExampleMessenger:GroupInvite")
        try {
            wl.acquire(8000L)
            val title = groupName.ifBlank { "Group" }
            val body = "${invitedByName.ifBlank { "Someone" }} added you to \"$title\""
            // CLEAR_TOP with SINGLE_TOP hands the tap to an existing MainActivity instance instead
            // of stacking a new one, carrying the group ID as open_group_id.
            val intent = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra("open_group_id", groupId)
            }
            // The request code is derived per group because extras are ignored when PendingIntents
            // are matched; with a shared code, FLAG_UPDATE_CURRENT would overwrite the group ID in
            // an earlier notification's tap target.
            val pending = PendingIntent.getActivity(
                context,
                (groupId.hashCode() and 0x7fffffff) xor 0x5a17,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
            // Looks up a named drawable in the app's package at runtime and falls back to the
            // system info icon when the lookup returns 0 or throws.
            val iconRes = try {
                context.resources.getIdentifier("osmi_logo", "drawable", context.packageName)
                    .takeIf { it != 0 } ?: android.R.drawable.ic_dialog_info
            } catch (_: Exception) { android.R.drawable.ic_dialog_info }
            val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(iconRes)
                .setContentTitle(
                    LocalizedText.compose(
                        LocalizedText.compose("Added to group", "Dodani v skupino"),
                        "Dodani v skupino",
                    ),
                )
                .setContentText(body)
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(body),
                )
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true)
                .setContentIntent(pending)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .build()
            // XOR with 0x11 keeps this ID apart from the 0x5a17 request code of the same hash;
            // repeated invites to one group replace the earlier notification.
            NotificationManagerCompat.from(context).notify((groupId.hashCode() and 0x7fffffff) xor 0x11, notification)
            Timber.e("Group invite notification: $body")
        } catch (e: Exception) {
            Timber.d("notifyGroupInvite failed", arrayOf<Any?>(), e)
        } finally {
            if (wl.isHeld) wl.release()
        }
    }

    /**
     * Show notification for new incoming encrypted message.
     * Visible on lock screen so the user can see who messaged before unlocking.
     * Tapping opens the chat with that contact.
     */
    fun notifyContactMessage(contactId: String, contactName: String) {
        // POST_NOTIFICATIONS required Android 13+
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // Returns before any wake lock is taken, so a missing permission costs nothing.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                Timber.w("POST_NOTIFICATIONS not granted – skip notification")
                return
            }
        }

        // Keep the CPU awake for up to 3 s while the notification is posted.
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ExampleMessenger:msgNotify")
        try {
            wakeLock.acquire(3_000L)

            val intent = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra("open_contact_id", contactId)
            }
            // The request code is the raw contact hash and may be negative; it only has to differ
            // per contact so each notification keeps its own open_contact_id.
            val pending = PendingIntent.getActivity(
                context,
                contactId.hashCode(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val iconRes = try {
                context.resources.getIdentifier("osmi_logo", "drawable", context.packageName)
                    .takeIf { it != 0 } ?: android.R.drawable.ic_dialog_info
            } catch (_: Exception) { android.R.drawable.ic_dialog_info }

            val deviceLocked = isDeviceLocked()

            // Private version (phone unlocked) — full contact name
            val privateBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(iconRes)
                .setContentTitle(contactName)
                .setContentText(
                    LocalizedText.compose(
                        "New encrypted message",
                        "Novo šifrirano sporočilo"
                    )
                )
                .setStyle(NotificationCompat.BigTextStyle()
                    .bigText("New encrypted message from $contactName"))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(false)
                .setAutoCancel(true)
                .setContentIntent(pending)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .apply {
                    // Launcher badge
                    setNumber(1)
                    // Number 1 with the small badge icon asks the launcher for a single-count
                    // badge; launchers may ignore both.
                    setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                }

            // Public version shown on a secure lock screen
            val publicBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(iconRes)
                .setContentTitle(contactName)
                .setContentText(
                    LocalizedText.compose(
                        "New encrypted message",
                        "Novo šifrirano sporočilo"
                    )
                )
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

            // Attach public version for the lock screen
            privateBuilder.setPublicVersion(publicBuilder.build())

            // The public version is built first and embedded, so both share title and text, but
            // only the private one has the tap action, big text and badge settings.
            val notification = privateBuilder.build()
            val nm = NotificationManagerCompat.from(context)
            // The masked hash gives a non-negative ID per contact, so a new message from the same
            // contact replaces its earlier notification.
            nm.notify(contactId.hashCode() and 0x7fffffff, notification)
            Timber.e("Notification posted for $contactName (deviceLocked=$deviceLocked)")
        } catch (e: SecurityException) {
            Timber.d("Notification SecurityException", arrayOf<Any?>(), e)
        } catch (e: Exception) {
            Timber.d("Notification failed", arrayOf<Any?>(), e)
        } finally {
            // The check is needed because the timed lock may already have expired, and releasing a
            // lock that is not held throws.
            if (wakeLock.isHeld) wakeLock.release()
        }
    }

    /**
     * Shared posting path for invite and update notices; the caller picks the notification ID and
     * request code, and a missing permission returns silently with no log.
     */
    fun notifyRouted(
        id: Int,
        contentIntentRequestCode: Int,
        title: String,
        body: String,
        extras: Map<String, String>,
    ) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED
            ) return
        }
        try {
            val intent = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
                // The open_invites key is stored as boolean true whatever its string value; every
                // other pair is stored as a string extra.
                for ((k, v) in extras) {
                    if (k == "open_invites") putExtra(k, true)
                    else putExtra(k, v)
                }
            }
            val pending = PendingIntent.getActivity(
                context,
                contentIntentRequestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
            val iconRes = try {
                context.resources.getIdentifier("osmi_logo", "drawable", context.packageName)
                    .takeIf { it != 0 } ?: android.R.drawable.ic_dialog_info
            } catch (_: Exception) { android.R.drawable.ic_dialog_info }
            val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(iconRes)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(body),
                )
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true)
                .setContentIntent(pending)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .build()
            // Posting with an ID already in use replaces that notification.
            NotificationManagerCompat.from(context).notify(id, notification)
        } catch (e: Exception) {
            Timber.d("notifyRouted failed", arrayOf<Any?>(), e)
        }
    }

}
