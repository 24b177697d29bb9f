package app.chat.dao;

import android.os.CancellationSignal;

import U4.c_2;

import app.session.GroupQueryAdapter;
import app.session.InviteInsertionAdapter;

import chat.model.GroupMember;

import p2.g_2;
import p2.w_2;

import si.privarex.securechat.data.local.AppDatabase_Impl;

import tasks.DatabaseRunnable;

/**
 * Holds the database and one prebuilt statement or adapter per operation. All are built once in
 * the constructor and shared by the tasks that take this dao.
 */
public final class GroupDao {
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

    public GroupDao(AppDatabase_Impl database) {
        this.database = database;
        groupInsertAdapter = new InviteInsertionAdapter(database, 8);
        memberInsertAdapter = new InviteInsertionAdapter(database, 9);
        messageInsertAdapter = new InviteInsertionAdapter(database, 10);
        receiptInsertAdapter = new InviteInsertionAdapter(database, 11);
        // Each kind must match ChatSqlStatement.c(): 0 deletes a group, 1 its members, 2 its
        // messages, 3 updates the title and 4 the avatar.
        deleteGroupStatement = new ChatSqlStatement(database, 0);
        deleteMembersStatement = new ChatSqlStatement(database, 1);
        deleteMessagesStatement = new ChatSqlStatement(database, 2);
        updateGroupStatement = new ChatSqlStatement(database, 3);
        updateAvatarStatement = new ChatSqlStatement(database, 4);
        allGroupsQuery = new GroupQueryAdapter(database, 23);
        memberQuery = new GroupQueryAdapter(database, 24);
        messageQuery = new GroupQueryAdapter(database, 25);
        receiptQuery = new GroupQueryAdapter(database, 26);
        deliveryQuery = new GroupQueryAdapter(database, 27);
        statusQuery = new GroupQueryAdapter(database, 28);
        reactionQuery = new GroupQueryAdapter(database, 29);
    }

    public final Object findGroupById(String id, c_2 continuation) {
        // The 1 passed with the SQL matches its single ? placeholder, and the id is bound at that
        // index next.
        w_2 query = w_2.a(1, "SELECT * FROM chat_groups WHERE id = ?");
        query.i(1, id);
        // A fresh CancellationSignal is made per call, so no signal is shared between lookups.
        CancellationSignal signal = new CancellationSignal();
        // Mode 1 yields one ChatGroup, or null when no row matches, and calls k() on this query
        // once done.
        ChatQueryTask task = new ChatQueryTask(this, query, 1);
        return g_2.c(database, signal, task, continuation);
    }

    public final Object findGroupMembers(String groupId, c_2 continuation) {
        w_2 query = w_2.a(1, "SELECT * FROM group_members WHERE groupId = ?");
        query.i(1, groupId);
        CancellationSignal signal = new CancellationSignal();
        // Mode 3 yields a list, empty when the group has no members, and calls k() on this query
        // itself.
        ChatQueryTask task = new ChatQueryTask(this, query, 3);
        return g_2.c(database, signal, task, continuation);
    }

    public final Object insertMember(GroupMember member, c_2 continuation) {
        DatabaseRunnable task = new DatabaseRunnable(this, 3, member);
        return g_2.d(database, task, continuation);
    }
}
