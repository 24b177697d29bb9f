/*
 * Implements GroupQueries over Room by turning each call into a Callable and running it through
 * CoroutinesRoom. One-shot reads bind a pooled RoomSQLiteQuery and run ChatQueryTask via execute,
 * observed reads wrap ChatQueryTask in createFlow keyed on table names, and writes run
 * DatabaseRunnable, UpdateGroupTask, GroupStatementTask or the private update() helper with
 * inTransaction set to true. The adapters and shared statements are built once in the constructor
 * and reached by the tasks through this object's public fields. Mode numbers passed to the task
 * classes and kind numbers passed to ChatSqlStatement must match the switches in those classes.
 */
package app.chat.dao;

import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.session.GroupQueryAdapter;
import app.session.InviteInsertionAdapter;

import chat.model.ChatGroup;
import chat.model.GroupMember;
import chat.model.GroupMessage;
import chat.model.GroupReceipt;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

import si.privarex.securechat.data.local.AppDatabase_Impl;

import tasks.DatabaseRunnable;

public final class GroupDao implements GroupQueries {
    /**
     * Shared by every task built here; ChatQueryTask, UpdateGroupTask and GroupStatementTask read
     * it back through this field.
     */
    public final AppDatabase_Impl database;
    public final InviteInsertionAdapter groupInsertAdapter;
    public final InviteInsertionAdapter memberInsertAdapter;
    public final InviteInsertionAdapter messageInsertAdapter;
    public final InviteInsertionAdapter receiptInsertAdapter;
    public final ChatSqlStatement deleteGroupStatement;
    public final ChatSqlStatement deleteMembersStatement;
    public final ChatSqlStatement deleteMessagesStatement;
    public final ChatSqlStatement updateGroupStatement;
    public final ChatSqlStatement updateAvatarStatement;
    public final GroupQueryAdapter allGroupsQuery;
    public final GroupQueryAdapter memberQuery;
    public final GroupQueryAdapter messageQuery;
    public final GroupQueryAdapter receiptQuery;
    public final GroupQueryAdapter deliveryQuery;
    public final GroupQueryAdapter statusQuery;
    public final GroupQueryAdapter reactionQuery;
    public final SharedSQLiteStatement markAllReadStatement;

    public GroupDao(AppDatabase_Impl database) {
        this.database = database;
        groupInsertAdapter = new InviteInsertionAdapter(database, 8);
        memberInsertAdapter = new InviteInsertionAdapter(database, 9);
        messageInsertAdapter = new InviteInsertionAdapter(database, 10);
        receiptInsertAdapter = new InviteInsertionAdapter(database, 11);
        // Each kind must match ChatSqlStatement.createQuery(): 0 deletes a group, 1 its members, 2 its
        // messages, 3 updates the title and 4 the avatar.
        deleteGroupStatement = new ChatSqlStatement(database, 0);
        deleteMembersStatement = new ChatSqlStatement(database, 1);
        deleteMessagesStatement = new ChatSqlStatement(database, 2);
        updateGroupStatement = new ChatSqlStatement(database, 3);
        updateAvatarStatement = new ChatSqlStatement(database, 4);
        // These adapters also serve as write statements: update() binds one string to
        // messageQuery, receiptQuery and deliveryQuery and a long then a string to memberQuery,
        // while GroupStatementTask binds two strings to allGroupsQuery, statusQuery and
        // reactionQuery, so each SQL text needs that many placeholders.
        allGroupsQuery = new GroupQueryAdapter(database, 23);
        memberQuery = new GroupQueryAdapter(database, 24);
        messageQuery = new GroupQueryAdapter(database, 25);
        receiptQuery = new GroupQueryAdapter(database, 26);
        deliveryQuery = new GroupQueryAdapter(database, 27);
        statusQuery = new GroupQueryAdapter(database, 28);
        reactionQuery = new GroupQueryAdapter(database, 29);
        // Built inline instead of as a ChatSqlStatement kind; its single placeholder takes the
        // group id that markAllRead passes through update().
        markAllReadStatement = new SharedSQLiteStatement(database) {
            @Override
            protected String createQuery() {
                return "UPDATE group_messages SET isRead = 1 WHERE groupId = ? AND isOutgoing = 0";
            }
        };
    }

    @Override
    public final Object findGroupById(String id, Continuation<? super ChatGroup> continuation) {
        // Acquired with one argument slot to match the single placeholder bound next; a query
        // acquired this way comes from Room's pool and must be released once.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM chat_groups WHERE id = ?", 1);
        query.bindString(1, id);
        // Given to CoroutinesRoom.execute rather than to the cursor query, so cancellation is
        // handled at that level.
        CancellationSignal signal = new CancellationSignal();
        // Mode 1 yields one ChatGroup, or null when no row matches, and releases this query
        // once done.
        ChatQueryTask task = new ChatQueryTask(this, query, 1);
        // The raw Continuation cast is needed because ChatQueryTask is a Callable<Object>, not a
        // Callable<ChatGroup>; false runs the read outside a transaction.
        return CoroutinesRoom.execute(database, false, signal, task, (Continuation) continuation);
    }

    @Override
    public final Object findGroupMembers(String groupId, Continuation<? super List<GroupMember>> continuation) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM group_members WHERE groupId = ?", 1);
        query.bindString(1, groupId);
        CancellationSignal signal = new CancellationSignal();
        // Mode 3 yields a list, empty when the group has no members, and releases this query
        // itself.
        ChatQueryTask task = new ChatQueryTask(this, query, 3);
        return CoroutinesRoom.execute(database, false, signal, task, (Continuation) continuation);
    }

    @Override
    public final Object insertMember(GroupMember member, Continuation<? super Unit> continuation) {
        // Writes pass true for inTransaction; the DatabaseRunnable modes used here are 0 for a
        // group, 1 for a member list, 2 for a message, 3 for a single member and 4 for a receipt
        // list.
        DatabaseRunnable task = new DatabaseRunnable(this, 3, member);
        return CoroutinesRoom.execute(database, true, task, continuation);
    }

    @Override
    public final Object insertGroup(ChatGroup group, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new DatabaseRunnable(this, 0, group), continuation);
    }

    @Override
    public final Object insertMember(List<GroupMember> members, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new DatabaseRunnable(this, 1, members), continuation);
    }

    @Override
    public final Object insertMessage(GroupMessage message, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new DatabaseRunnable(this, 2, message), continuation);
    }

    @Override
    public final Object insertReceipts(List<GroupReceipt> receipts, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new DatabaseRunnable(this, 4, receipts), continuation);
    }

    @Override
    public final Object getReceiptsForMessage(String messageId, Continuation<? super List<GroupReceipt>> continuation) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM group_receipts WHERE messageId = ?", 1);
        query.bindString(1, messageId);
        return CoroutinesRoom.execute(database, false, new CancellationSignal(), new ChatQueryTask(this, query, 6), (Continuation) continuation);
    }

    @Override
    public final Object getUnreadIncoming(String groupId, Continuation<? super List<GroupMessage>> continuation) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM group_messages WHERE groupId = ? AND isOutgoing = 0 AND isRead = 0 ORDER BY timestamp ASC", 1);
        query.bindString(1, groupId);
        // The ORDER BY gives the list oldest first; mode 7 is ChatQueryTask's default branch.
        return CoroutinesRoom.execute(database, false, new CancellationSignal(), new ChatQueryTask(this, query, 7), (Continuation) continuation);
    }

    // The flows re-run their query on every change of the named tables; ChatQueryTask modes 0, 2,
    // 4 and 5 therefore release the query only in finalize().
    @Override
    public final Flow<List<ChatGroup>> observeGroups() {
        // Zero argument slots, since this SQL has no placeholder.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM chat_groups ORDER BY updatedAt DESC", 0);
        // The table array tells Room which table's changes make the flow run the task again; the
        // raw Flow cast bridges createFlow's Object result to the list type.
        return (Flow) CoroutinesRoom.createFlow(database, false, new String[]{"chat_groups"}, new ChatQueryTask(this, query, 0));
    }

    @Override
    public final Flow<List<GroupMember>> observeMembers(String groupId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM group_members WHERE groupId = ? ORDER BY joinedAt ASC", 1);
        query.bindString(1, groupId);
        return (Flow) CoroutinesRoom.createFlow(database, false, new String[]{"group_members"}, new ChatQueryTask(this, query, 2));
    }

    @Override
    public final Flow<List<GroupMessage>> observeMessages(String groupId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM group_messages WHERE groupId = ? ORDER BY timestamp ASC", 1);
        query.bindString(1, groupId);
        return (Flow) CoroutinesRoom.createFlow(database, false, new String[]{"group_messages"}, new ChatQueryTask(this, query, 4));
    }

    @Override
    public final Flow<List<CountRow>> observeUnreadCounts() {
        // Only groups with at least one unread incoming message produce a row: three such messages
        // in one group give one CountRow with count 3, and a group with none is absent rather than
        // zero.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT groupId, COUNT(*) FROM group_messages WHERE isOutgoing = 0 AND isRead = 0 GROUP BY groupId", 0);
        return (Flow) CoroutinesRoom.createFlow(database, false, new String[]{"group_messages"}, new ChatQueryTask(this, query, 5));
    }

    @Override
    public final Object updateGroup(String id, String title, long updatedAt, Continuation<? super Unit> continuation) {
        // UpdateGroupTask takes value, updatedAt, id, so title goes before id here although this
        // method lists id first; mode 0 binds title at 1, updatedAt at 2 and id at 3.
        return CoroutinesRoom.execute(database, true, new UpdateGroupTask(this, title, updatedAt, id, 0), continuation);
    }

    @Override
    public final Object updateAvatar(String avatarBase64, long updatedAt, String id, Continuation<? super Unit> continuation) {
        // Same argument order as the constructor, value then updatedAt then id; mode 1 picks
        // updateAvatarStatement.
        return CoroutinesRoom.execute(database, true, new UpdateGroupTask(this, avatarBase64, updatedAt, id, 1), continuation);
    }

    @Override
    public final Object touchGroup(String id, long updatedAt, Continuation<? super Unit> continuation) {
        // Passes updatedAt as the first value, so update() binds it as a long at 1 and id as a
        // string at 2 on memberQuery.
        return update(memberQuery, updatedAt, id, continuation);
    }

    @Override
    public final Object removeMember(String groupId, String userId, Continuation<? super Unit> continuation) {
        // GroupStatementTask mode 0 binds groupId at 1 and userId at 2 on the allGroupsQuery
        // statement.
        return CoroutinesRoom.execute(database, true, new GroupStatementTask(this, groupId, userId, 0), continuation);
    }

    @Override
    public final Object markDelivered(String messageId, String memberUserId, Continuation<? super Unit> continuation) {
        // Mode 1 uses statusQuery, with messageId at 1 and memberUserId at 2.
        return CoroutinesRoom.execute(database, true, new GroupStatementTask(this, messageId, memberUserId, 1), continuation);
    }

    @Override
    public final Object markRead(String messageId, String memberUserId, Continuation<? super Unit> continuation) {
        // Mode 2 binds the same two values on reactionQuery.
        return CoroutinesRoom.execute(database, true, new GroupStatementTask(this, messageId, memberUserId, 2), continuation);
    }

    @Override
    public final Object markMessageDelivered(String messageId, Continuation<? super Unit> continuation) {
        // A null first value means update() binds only messageId, at slot 1.
        return update(messageQuery, null, messageId, continuation);
    }

    @Override
    public final Object markMessageRead(String messageId, Continuation<? super Unit> continuation) {
        return update(receiptQuery, null, messageId, continuation);
    }

    @Override
    public final Object markAllRead(String groupId, Continuation<? super Unit> continuation) {
        return update(markAllReadStatement, null, groupId, continuation);
    }

    @Override
    public final Object deleteReceipts(String groupId, Continuation<? super Unit> continuation) {
        // Binds only groupId, at slot 1, on deliveryQuery.
        return update(deliveryQuery, null, groupId, continuation);
    }

    @Override
    public final Object deleteMembers(String groupId, Continuation<? super Unit> continuation) {
        return update(deleteMembersStatement, null, groupId, continuation);
    }

    @Override
    public final Object deleteMessages(String groupId, Continuation<? super Unit> continuation) {
        return update(deleteMessagesStatement, null, groupId, continuation);
    }

    @Override
    public final Object deleteGroup(String id, Continuation<? super Unit> continuation) {
        // Removes only the chat_groups row; deleteMembers and deleteMessages are separate calls,
        // so a caller wanting all three gone must issue each.
        return update(deleteGroupStatement, null, id, continuation);
    }

    /** Runs one statement whose last slot takes key, after an optional long in slot 1. */
    private Object update(final SharedSQLiteStatement statement, final Long first, final String key, Continuation continuation) {
        // Passes true for inTransaction and also opens an explicit transaction inside the
        // callable, the same pattern the task classes follow.
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                SupportSQLiteStatement stmt = statement.acquire();
                // With first = 42, bindLong(1, 42) runs and index becomes 2, so key goes to slot
                // 2; with first null, key goes to slot 1.
                int index = 1;
                if (first != null) {
                    stmt.bindLong(index++, first);
                }
                stmt.bindString(index, key);
                try {
                    // If executeUpdateDelete() throws, setTransactionSuccessful() is skipped and
                    // endTransaction() rolls the change back.
                    database.beginTransaction();
                    try {
                        stmt.executeUpdateDelete();
                        database.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    // Runs last, even after a failure, so the shared statement can be acquired
                    // again by the next call.
                    statement.release(stmt);
                }
            }
        }, continuation);
    }
}
