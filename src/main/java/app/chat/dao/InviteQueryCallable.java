/*
 * Runs one bound chat_invites query against the DAO's database and maps cursor rows to ChatInvite
 * objects by column name. InviteDao uses variant 0 for the observeAll Flow, 1 for findById and 2
 * for findPendingInvite. Each branch looks up all eleven column indexes before touching a row and
 * reads the three nullable columns, groupId, groupTitle and payloadJson, through isNull checks.
 * Each branch closes its cursor in a finally block, so a failed read still frees it. The branches
 * differ only in how many rows they read and whether they release the statement.
 */
package app.chat.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import chat.model.ChatInvite;

import java.util.ArrayList;
import java.util.concurrent.Callable;


import si.privarex.securechat.data.local.AppDatabase_Impl;

/**
 * Reads chat_invites rows into ChatInvite objects. variant picks the result shape: 0 returns a
 * list of every row, while 1 and any other value return the first row or null. Only variant 0
 * leaves the statement without a release() call at the end of call().
 */
public final class InviteQueryCallable implements Callable {
    /**
     * Fixed at construction, so one instance always takes the same branch in both call() and
     * finalize().
     */
    public final int variant;
    public final InviteDao dao;
    /**
     * Bound by InviteDao before this callable is built; this class never binds anything itself.
     */
    public final RoomSQLiteQuery statement;

    public InviteQueryCallable(InviteDao inviteDao, RoomSQLiteQuery roomStatement, int i) {
        this.variant = i;
        this.dao = inviteDao;
        this.statement = roomStatement;
    }

    /**
     * Variant 0 never calls release() in call(), so one statement can back repeated call()s and this is
     * its only release() call. The other variants already call release() in call(), so they fall through to
     * the inherited finalize.
     */
    @Override
    public void finalize() throws Throwable {
        switch (this.variant) {
            case 0:
                this.statement.release();
                return;
            default:
                super.finalize();
                return;
        }
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        String str;
        switch (this.variant) {
            case 0:
                AppDatabase_Impl appDatabase_Impl = this.dao.database;
                RoomSQLiteQuery roomStatement = this.statement;
                // The false and null arguments ask Room for the cursor as is, without copying it
                // and without a cancellation signal.
                Cursor query = DBUtil.query(appDatabase_Impl, roomStatement, false, null);
                try {
                    // getColumnIndexOrThrow throws when a column is missing from the result, so a
                    // renamed column fails here, before any row is read, rather than yielding a
                    // half-filled ChatInvite.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "direction");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "kind");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "peerUserId");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "peerName");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "groupId");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "groupTitle");
                    int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "status");
                    int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "createdAt");
                    int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "updatedAt");
                    int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "payloadJson");
                    // Sized from getCount so the list need not grow; an empty table gives an empty
                    // list, never null.
                    ArrayList arrayList = new ArrayList(query.getCount());
                    while (query.moveToNext()) {
                        String string = query.getString(columnIndexOrThrow);
                        String string2 = query.getString(columnIndexOrThrow2);
                        String string3 = query.getString(columnIndexOrThrow3);
                        String string4 = query.getString(columnIndexOrThrow4);
                        String string5 = query.getString(columnIndexOrThrow5);
                        // Only groupId, groupTitle and payloadJson are tested with isNull; the
                        // other eight columns are read directly with getString or getLong.
                        String string6 = query.isNull(columnIndexOrThrow6) ? null : query.getString(columnIndexOrThrow6);
                        String string7 = query.isNull(columnIndexOrThrow7) ? null : query.getString(columnIndexOrThrow7);
                        String string8 = query.getString(columnIndexOrThrow8);
                        long j = query.getLong(columnIndexOrThrow9);
                        long j2 = query.getLong(columnIndexOrThrow10);
                        if (query.isNull(columnIndexOrThrow11)) {
                            str = null;
                        } else {
                            str = query.getString(columnIndexOrThrow11);
                        }
                        // Argument order must match the ChatInvite constructor: id, direction,
                        // kind, peerUserId, peerName, groupId, groupTitle, status, createdAt,
                        // updatedAt, payloadJson. Swapping two String columns would still compile.
                        arrayList.add(new ChatInvite(string, string2, string3, string4, string5, string6, string7, string8, j, j2, str));
                    }
                    // Rows keep the cursor's order, which observeAll sets to createdAt descending.
                    return arrayList;
                } finally {
                    // Only the cursor is closed; the statement stays live for the next Flow
                    // emission and is released in finalize().
                    query.close();
                }
            case 1:
                AppDatabase_Impl appDatabase_Impl2 = this.dao.database;
                RoomSQLiteQuery roomStatement2 = this.statement;
                Cursor query2 = DBUtil.query(appDatabase_Impl2, roomStatement2, false, null);
                try {
                    int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query2, "id");
                    int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query2, "direction");
                    int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query2, "kind");
                    int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query2, "peerUserId");
                    int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query2, "peerName");
                    int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query2, "groupId");
                    int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(query2, "groupTitle");
                    int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(query2, "status");
                    int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(query2, "createdAt");
                    int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(query2, "updatedAt");
                    int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(query2, "payloadJson");
                    // Both start as null, so an empty result returns null and a NULL groupId
                    // leaves str2 null.
                    ChatInvite chatInvite = null;
                    String str2 = null;
                    // moveToFirst reads only the first row; both queries that reach this branch
                    // carry LIMIT 1, so no row is skipped.
                    if (query2.moveToFirst()) {
                        String string9 = query2.getString(columnIndexOrThrow12);
                        String string10 = query2.getString(columnIndexOrThrow13);
                        String string11 = query2.getString(columnIndexOrThrow14);
                        String string12 = query2.getString(columnIndexOrThrow15);
                        String string13 = query2.getString(columnIndexOrThrow16);
                        if (!query2.isNull(columnIndexOrThrow17)) {
                            str2 = query2.getString(columnIndexOrThrow17);
                        }
                        // The remaining columns are read inline in constructor-argument order,
                        // with the same isNull guards for groupTitle and payloadJson.
                        chatInvite = new ChatInvite(string9, string10, string11, string12, string13, str2, query2.isNull(columnIndexOrThrow18) ? null : query2.getString(columnIndexOrThrow18), query2.getString(columnIndexOrThrow19), query2.getLong(columnIndexOrThrow20), query2.getLong(columnIndexOrThrow21), query2.isNull(columnIndexOrThrow22) ? null : query2.getString(columnIndexOrThrow22));
                    }
                    return chatInvite;
                } finally {
                    query2.close();
                    // The statement goes back to Room after closing the cursor, so a case 1
                    // instance serves a single read.
                    roomStatement2.release();
                }
            // Same mapping as case 1; any variant other than 0 and 1, including the 2 that
            // findPendingInvite passes, lands here.
            default:
                AppDatabase_Impl appDatabase_Impl3 = this.dao.database;
                RoomSQLiteQuery roomStatement3 = this.statement;
                Cursor query3 = DBUtil.query(appDatabase_Impl3, roomStatement3, false, null);
                try {
                    int columnIndexOrThrow23 = CursorUtil.getColumnIndexOrThrow(query3, "id");
                    int columnIndexOrThrow24 = CursorUtil.getColumnIndexOrThrow(query3, "direction");
                    int columnIndexOrThrow25 = CursorUtil.getColumnIndexOrThrow(query3, "kind");
                    int columnIndexOrThrow26 = CursorUtil.getColumnIndexOrThrow(query3, "peerUserId");
                    int columnIndexOrThrow27 = CursorUtil.getColumnIndexOrThrow(query3, "peerName");
                    int columnIndexOrThrow28 = CursorUtil.getColumnIndexOrThrow(query3, "groupId");
                    int columnIndexOrThrow29 = CursorUtil.getColumnIndexOrThrow(query3, "groupTitle");
                    int columnIndexOrThrow30 = CursorUtil.getColumnIndexOrThrow(query3, "status");
                    int columnIndexOrThrow31 = CursorUtil.getColumnIndexOrThrow(query3, "createdAt");
                    int columnIndexOrThrow32 = CursorUtil.getColumnIndexOrThrow(query3, "updatedAt");
                    int columnIndexOrThrow33 = CursorUtil.getColumnIndexOrThrow(query3, "payloadJson");
                    ChatInvite chatInvite2 = null;
                    String str3 = null;
                    // No row means no pending invite matched, and chatInvite2 stays null.
                    if (query3.moveToFirst()) {
                        String string14 = query3.getString(columnIndexOrThrow23);
                        String string15 = query3.getString(columnIndexOrThrow24);
                        String string16 = query3.getString(columnIndexOrThrow25);
                        String string17 = query3.getString(columnIndexOrThrow26);
                        String string18 = query3.getString(columnIndexOrThrow27);
                        if (!query3.isNull(columnIndexOrThrow28)) {
                            str3 = query3.getString(columnIndexOrThrow28);
                        }
                        chatInvite2 = new ChatInvite(string14, string15, string16, string17, string18, str3, query3.isNull(columnIndexOrThrow29) ? null : query3.getString(columnIndexOrThrow29), query3.getString(columnIndexOrThrow30), query3.getLong(columnIndexOrThrow31), query3.getLong(columnIndexOrThrow32), query3.isNull(columnIndexOrThrow33) ? null : query3.getString(columnIndexOrThrow33));
                    }
                    return chatInvite2;
                } finally {
                    query3.close();
                    // Released after the cursor closes, as in case 1.
                    roomStatement3.release();
                }
        }
    }
}
