/*
 * A Room insertion adapter that serves five entity types from one class, chosen by kind. Room
 * compiles the SQL from createQuery once, then calls bind for each entity. For a given kind, the
 * placeholder order in createQuery and the index order in bind must match column for column.
 * Booleans are stored as 1 or 0, and optional columns get SQL NULL. The entity passed in must be
 * the type its kind expects.
 */
package app.session;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import chat.model.ChatGroup;
import chat.model.ChatInvite;
import chat.model.GroupMember;
import chat.model.GroupMessage;
import chat.model.GroupReceipt;

/**
 * Writes one entity per kind: 8 a ChatGroup, 9 a GroupMember, 10 a GroupMessage, 11 a
 * GroupReceipt and 12 a ChatInvite. A row with the same primary key is replaced.
 */
public final class InviteInsertionAdapter extends EntityInsertionAdapter<Object> {
    /**
     * Set once at construction. It selects both the SQL and the binding, so one instance writes
     * only one entity type.
     */
    public final int kind;

    public InviteInsertionAdapter(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    public final String createQuery() {
        // Any kind other than 8 to 11 falls through to the invite statement, not only 12.
        switch (kind) {
            case 8:
                // The six columns here line up with bind indices 1 to 6 in the kind 8 branch, with
                // avatarBase64 last.
                return "INSERT OR REPLACE INTO `chat_groups` (`id`,`title`,`createdByUserId`,`createdAt`,`updatedAt`,`avatarBase64`) VALUES (?,?,?,?,?,?)";
            case 9:
                return "INSERT OR REPLACE INTO `group_members` (`groupId`,`userId`,`displayName`,`publicKey`,`role`,`joinedAt`) VALUES (?,?,?,?,?,?)";
            case 10:
                // There are thirteen placeholders, and the kind 10 branch binds every index from 1
                // to 13; adding a column means changing both places.
                return "INSERT OR REPLACE INTO `group_messages` (`id`,`groupId`,`senderUserId`,`isOutgoing`,`encryptedPayload`,`contentType`,`timestamp`,`localPlaintext`,`isRead`,`delivered`,`searchText`,`replyToId`,`replyPreview`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 11:
                return "INSERT OR REPLACE INTO `group_receipts` (`messageId`,`groupId`,`memberUserId`,`delivered`,`read`) VALUES (?,?,?,?,?)";
            default:
                return "INSERT OR REPLACE INTO `chat_invites` (`id`,`direction`,`kind`,`peerUserId`,`peerName`,`groupId`,`groupTitle`,`status`,`createdAt`,`updatedAt`,`payloadJson`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
        }
    }

    /**
     * Indices are 1-based and follow the column list of this kind's createQuery string.
     */
    @Override
    protected final void bind(SupportSQLiteStatement statement, Object entity) {
        switch (kind) {
            case 8: {
                // If the entity is not of the type this kind expects, the cast throws
                // ClassCastException before anything is bound.
                ChatGroup group = (ChatGroup) entity;
                statement.bindString(1, group.getId());
                statement.bindString(2, group.getTitle());
                statement.bindString(3, group.getCreatedByUserId());
                statement.bindLong(4, group.getCreatedAt());
                statement.bindLong(5, group.getUpdatedAt());
                // The avatar is optional, so a missing one is stored as NULL.
                bindNullable(statement, 6, group.getAvatarBase64());
                return;
            }
            case 9: {
                GroupMember member = (GroupMember) entity;
                statement.bindString(1, member.getGroupId());
                statement.bindString(2, member.getUserId());
                statement.bindString(3, member.getDisplayName());
                // The public key is bytes, so it gets the blob branch here and not bindNullable,
                // which takes only strings.
                if (member.getPublicKey() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindBlob(4, member.getPublicKey());
                }
                statement.bindString(5, member.getRole());
                statement.bindLong(6, member.getJoinedAt());
                return;
            }
            case 10: {
                GroupMessage message = (GroupMessage) entity;
                statement.bindString(1, message.getId());
                statement.bindString(2, message.getGroupId());
                statement.bindString(3, message.getSenderUserId());
                // Booleans become integers: isOutgoing true binds 1 and false binds 0.
                statement.bindLong(4, message.isOutgoing() ? 1 : 0);
                statement.bindBlob(5, message.getEncryptedPayload());
                statement.bindString(6, message.getContentType());
                statement.bindLong(7, message.getTimestamp());
                // The local plaintext copy may be absent; then the column stores NULL.
                if (message.getLocalPlaintext() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindBlob(8, message.getLocalPlaintext());
                }
                statement.bindLong(9, message.isRead() ? 1 : 0);
                statement.bindLong(10, message.getDelivered() ? 1 : 0);
                // Search text, reply id and reply preview are all optional text columns.
                bindNullable(statement, 11, message.getSearchText());
                bindNullable(statement, 12, message.getReplyToId());
                bindNullable(statement, 13, message.getReplyPreview());
                return;
            }
            case 11: {
                GroupReceipt receipt = (GroupReceipt) entity;
                statement.bindString(1, receipt.getMessageId());
                statement.bindString(2, receipt.getGroupId());
                statement.bindString(3, receipt.getMemberUserId());
                // Receipt flags bind as 1 or 0, matching the columns that GroupQueryAdapter later
                // sets to 1.
                statement.bindLong(4, receipt.getDelivered() ? 1 : 0);
                statement.bindLong(5, receipt.getRead() ? 1 : 0);
                return;
            }
            default: {
                // The default branch, reached by kind 12 or any unmatched kind, treats the entity
                // as a ChatInvite.
                ChatInvite invite = (ChatInvite) entity;
                statement.bindString(1, invite.getId());
                statement.bindString(2, invite.getDirection());
                statement.bindString(3, invite.getKind());
                statement.bindString(4, invite.getPeerUserId());
                statement.bindString(5, invite.getPeerName());
                // The group id and group title are set only for group invites; otherwise they bind
                // NULL.
                bindNullable(statement, 6, invite.getGroupId());
                bindNullable(statement, 7, invite.getGroupTitle());
                statement.bindString(8, invite.getStatus());
                statement.bindLong(9, invite.getCreatedAt());
                statement.bindLong(10, invite.getUpdatedAt());
                bindNullable(statement, 11, invite.getPayloadJson());
            }
        }
    }

    /**
     * Chooses SQL NULL for a null string and text otherwise, so optional text columns stay NULL
     * rather than holding text.
     */
    private static void bindNullable(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }
}
