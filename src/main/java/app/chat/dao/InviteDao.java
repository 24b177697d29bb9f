/*
 * Stores and reads chat invites in the chat_invites table through Room, running each call through
 * CoroutinesRoom. Reads bind their arguments into a RoomSQLiteQuery and hand it to
 * InviteQueryCallable, whose variant picks the result shape. Writes run with the transaction flag
 * set and go to DatabaseRunnable, UpdateMessageTask or an inline callable. The database and the
 * pooled statements are built once in the constructor and shared by every later call. observeAll
 * returns a Flow that Room re-runs whenever chat_invites changes.
 */
package app.chat.dao;

import app.session.InviteInsertionAdapter;

import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import chat.model.ChatInvite;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

import si.privarex.securechat.data.local.AppDatabase_Impl;

import tasks.DatabaseRunnable;

public final class InviteDao implements InviteQueries {
    public final AppDatabase_Impl database;
    public final InviteInsertionAdapter insertionAdapter;
    public final ChatSqlStatement statement5;
    public final ChatSqlStatement statement6;
    public final ChatSqlStatement statement7;
    public final ChatSqlStatement statement8;
    public final ChatSqlStatement statement9;

    /**
     * Each adapter and statement field is built here once against this same database and reused by
     * every later call; none is rebuilt per query.
     */
    public InviteDao(AppDatabase_Impl database) {
        this.database = database;
        insertionAdapter = new InviteInsertionAdapter(database, 12);
        statement5 = new ChatSqlStatement(database, 5);
        statement6 = new ChatSqlStatement(database, 6);
        statement7 = new ChatSqlStatement(database, 7);
        statement8 = new ChatSqlStatement(database, 8);
        statement9 = new ChatSqlStatement(database, 9);
    }

    @Override
    public final Object findPendingInvite(String kind, String peerUserId, String groupId, Continuation<? super ChatInvite> continuation) {
        // The query has four placeholders but three arguments, so groupId fills both slot 3 and
        // slot 4. With groupId null, slot 3 makes "? IS NULL AND groupId IS NULL" match only rows
        // with no group, and "groupId = NULL" never matches in SQL. With groupId "g1", the first
        // branch is false and only rows whose groupId is "g1" match.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(
            "\n" +
            "        SELECT * FROM chat_invites\n" +
            "        WHERE kind = ?\n" +
            "          AND peerUserId = ?\n" +
            "          AND status = 'PENDING'\n" +
            "          AND (\n" +
            "            (? IS NULL AND groupId IS NULL)\n" +
            "            OR groupId = ?\n" +
            "          )\n" +
            "        LIMIT 1\n" +
            "        ", 4
        );
        statement.bindString(1, kind);
        statement.bindString(2, peerUserId);
        if (groupId == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, groupId);
        }
        if (groupId == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, groupId);
        }
        // The signal lets Room cancel the running query when the calling coroutine is cancelled.
        CancellationSignal signal = new CancellationSignal();
        // Variant 2 takes InviteQueryCallable's default branch: the first matching row or null,
        // with the statement released after the read.
        InviteQueryCallable callable = new InviteQueryCallable(this, statement, 2);
        return CoroutinesRoom.execute(database, false, signal, callable, (Continuation) continuation);
    }

    /** The database, under the name the callers outside this package use. */
    public final AppDatabase_Impl getDb() {
        return database;
    }

    @Override
    public final Object insert(ChatInvite invite, Continuation<? super Unit> continuation) {
        // The true flag runs the write inside a transaction; DatabaseRunnable gets this DAO, the
        // code 7 and the invite.
        return CoroutinesRoom.execute(database, true, new DatabaseRunnable(this, 7, invite), continuation);
    }

    @Override
    public final Object findById(String id, Continuation<? super ChatInvite> continuation) {
        // Variant 1 returns the single row, or null when no invite has this id, and releases the
        // statement after reading.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM chat_invites WHERE id = ? LIMIT 1", 1);
        statement.bindString(1, id);
        return CoroutinesRoom.execute(database, false, new CancellationSignal(), new InviteQueryCallable(this, statement, 1), (Continuation) continuation);
    }

    @Override
    public final Flow<List<ChatInvite>> observeAll() {
        // Variant 0 returns every row as a list, newest createdAt first. It keeps the statement
        // unreleased so the Flow can re-run it on each change Room reports for chat_invites.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM chat_invites ORDER BY createdAt DESC", 0);
        return (Flow) CoroutinesRoom.createFlow(database, false, new String[]{"chat_invites"}, new InviteQueryCallable(this, statement, 0));
    }

    // UpdateMessageTask mode 0 runs statement5, 1 statement8 and 2 statement9.
    @Override
    public final Object updateStatus(String id, String status, long updatedAt, Continuation<? super Unit> continuation) {
        // All three status updates pass the same status and updatedAt; only the key and mode
        // differ: the invite id here, the peer user id in the two pair updates.
        return CoroutinesRoom.execute(database, true, new UpdateMessageTask(this, status, updatedAt, id, 0), continuation);
    }

    @Override
    public final Object updateSentPairStatus(String peerUserId, String status, long updatedAt, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new UpdateMessageTask(this, status, updatedAt, peerUserId, 1), continuation);
    }

    @Override
    public final Object updateReceivedPairStatus(String peerUserId, String status, long updatedAt, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new UpdateMessageTask(this, status, updatedAt, peerUserId, 2), continuation);
    }

    @Override
    public final Object delete(String id, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new DatabaseRunnable(this, 8, id), continuation);
    }

    @Override
    public final Object deleteFinished(Continuation<? super Unit> continuation) {
        // No arguments are bound, so statement7 runs exactly as built.
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                SupportSQLiteStatement stmt = statement7.acquire();
                try {
                    database.beginTransaction();
                    try {
                        stmt.executeUpdateDelete();
                        database.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    // Releasing in the outer finally returns the statement to its pool even when
                    // executeUpdateDelete or a transaction call throws.
                    statement7.release(stmt);
                }
            }
        }, continuation);
    }
}
