/*
 * Supplies the SQL for shared Room write statements, one text per kind, so a single class can back
 * many SharedSQLiteStatement fields. Room compiles the text returned by createQuery() and reuses
 * the compiled statement across acquire() and release() pairs; callers then bind the ?
 * placeholders in order from 1.
 */
package app.chat.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ChatSqlStatement extends SharedSQLiteStatement {
    /**
     * Fixed in the constructor right after super(database) and never changed, so an instance
     * always yields the same SQL; GroupDao uses kinds 0 to 4.
     */
    public final int kind;

    public ChatSqlStatement(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    // SQL of the statement variant selected by kind.
    @Override
    public final String createQuery() {
        // Kinds 0 to 18 have explicit cases; any other value, such as 19 or -1, falls to default
        // and marks a contact's incoming messages as read.
        switch (kind) {
            case 0: {
                return "DELETE FROM chat_groups WHERE id = ?";
            }
            case 1: {
                return "DELETE FROM group_members WHERE groupId = ?";
            }
            case 2: {
                return "DELETE FROM group_messages WHERE groupId = ?";
            }
            case 3: {
                // Binding order is title or avatar at 1, the new updatedAt at 2 and the group id
                // at 3, as UpdateGroupTask binds them.
                return "UPDATE chat_groups SET title = ?, updatedAt = ? WHERE id = ?";
            }
            case 4: {
                return "UPDATE chat_groups SET avatarBase64 = ?, updatedAt = ? WHERE id = ?";
            }
            case 5: {
                return "\n        UPDATE chat_invites\n        SET status = ?, updatedAt = ?\n        WHERE id = ?\n        ";
            }
            case 6: {
                return "DELETE FROM chat_invites WHERE id = ?";
            }
            case 7: {
                // Has no placeholders, so nothing is bound before it runs.
                return "\n        DELETE FROM chat_invites\n        WHERE status IN ('ACCEPTED', 'DECLINED', 'EXPIRED')\n        ";
            }
            case 8: {
                return "\n        UPDATE chat_invites\n        SET status = ?, updatedAt = ?\n        WHERE direction = 'SENT'\n          AND kind = 'PAIR'\n          AND peerUserId = ?\n          AND status = 'PENDING'\n        ";
            }
            case 9: {
                return "\n        UPDATE chat_invites\n        SET status = ?, updatedAt = ?\n        WHERE direction = 'RECEIVED'\n          AND kind = 'PAIR'\n          AND peerUserId = ?\n          AND status = 'PENDING'\n        ";
            }
            case 10: {
                return "DELETE FROM messages WHERE contactId = ?";
            }
            case 11: {
                // The timestamp bound at 2 is inclusive: with 100 bound, an outgoing message at
                // 100 is marked but one at 101 is not.
                return "\n        UPDATE messages SET delivered = 1, `read` = 1\n        WHERE contactId = ? AND isOutgoing = 1 AND timestamp <= ?\n        ";
            }
            case 12: {
                return "DELETE FROM messages WHERE id = ?";
            }
            case 13: {
                return "UPDATE messages SET delivered = 1 WHERE id = ?";
            }
            case 14: {
                return "UPDATE messages SET encryptedPayload = ? WHERE id = ?";
            }
            case 15: {
                return "UPDATE messages SET localPlaintext = ?, searchText = ?, edited = 1 WHERE id = ?";
            }
            case 16: {
                return "UPDATE messages SET localPlaintext = ?, searchText = ? WHERE id = ?";
            }
            case 17: {
                return "UPDATE messages SET `read` = 1 WHERE id = ?";
            }
            case 18: {
                return "UPDATE messages SET delivered = 1, `read` = 1 WHERE id = ?";
            }
            default: {
                return "UPDATE messages SET `read` = 1 WHERE contactId = ? AND isOutgoing = 0";
            }
        }
    }
}
