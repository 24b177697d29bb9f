package app.session;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * GroupDao's statements for members, receipts and the group's timestamps, one per kind. The
 * order of the ? placeholders is the binding order of the GroupDao code that runs each kind.
 */
public final class GroupQueryAdapter extends SharedSQLiteStatement {
    public final int kind;

    public GroupQueryAdapter(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    public final String createQuery() {
        switch (kind) {
            case 23:
                // GroupStatementTask mode 0: group id at 1, user id at 2.
                return "DELETE FROM group_members WHERE groupId = ? AND userId = ?";
            case 24:
                // MAX keeps a late, older message from moving the group back in the list.
                return "UPDATE chat_groups SET updatedAt = MAX(updatedAt, ?) WHERE id = ?";
            case 25:
                return "UPDATE group_messages SET delivered = 1 WHERE id = ?";
            case 26:
                return "UPDATE group_messages SET isRead = 1 WHERE id = ?";
            case 27:
                return "DELETE FROM group_receipts WHERE groupId = ?";
            case 28:
                // GroupStatementTask mode 1: message id at 1, member at 2.
                return "UPDATE group_receipts SET delivered = 1 WHERE messageId = ? AND memberUserId = ?";
            default:
                // Kind 29, GroupStatementTask mode 2. A member that has read a message has also
                // received it.
                return "UPDATE group_receipts SET delivered = 1, `read` = 1 WHERE messageId = ? AND memberUserId = ?";
        }
    }
}
