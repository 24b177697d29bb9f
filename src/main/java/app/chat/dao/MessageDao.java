/*
 * Turns the chat message data-access calls into Room work against the single database given to the
 * constructor. Each read acquires a pooled RoomSQLiteQuery, binds at most one string and hands it
 * to MessageListCallable with a kind number; that number picks how rows are mapped and when the
 * query is released. The two observe methods return Flows that run that callable again whenever
 * the messages table changes. Writes go through CoroutinesRoom.execute with the transaction flag
 * set, using task objects that are given this DAO. markOutgoingReadUpTo does the same work inline
 * with the kind 11 statement.
 */
package app.chat.dao;

import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import chat.model.Message;

import converters.TypeConverters;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

import si.privarex.securechat.data.local.AppDatabase_Impl;

import tasks.DatabaseRunnable;

/**
 * Holds the database plus one ChatSqlStatement per kind, all created up front against the single
 * database instance passed to the constructor.
 */
public final class MessageDao implements MessageQueries {
    public final TypeConverters converters = new TypeConverters(9);
    public final AppDatabase_Impl database;
    public final MessageInsertionAdapter insertAdapter;
    public final ChatSqlStatement statementKind12;
    public final ChatSqlStatement statementKind13;
    public final ChatSqlStatement statementKind14;
    public final ChatSqlStatement statementKind15;
    public final ChatSqlStatement statementKind17;
    public final ChatSqlStatement statementKind18;
    public final ChatSqlStatement statementKind19;
    public final ChatSqlStatement statementKind10;
    public final ChatSqlStatement statementKind11;

    /**
     * All statements are built here, before any query runs, each from the same database and a kind
     * number from 10 to 19. markOutgoingReadUpTo later acquires and releases statementKind11
     * around each use.
     */
    public MessageDao(AppDatabase_Impl database) {
        this.database = database;
        insertAdapter = new MessageInsertionAdapter(this, database);
        statementKind12 = new ChatSqlStatement(database, 12);
        statementKind13 = new ChatSqlStatement(database, 13);
        statementKind14 = new ChatSqlStatement(database, 14);
        statementKind15 = new ChatSqlStatement(database, 15);
        // constructed without being stored
        new ChatSqlStatement(database, 16);
        statementKind17 = new ChatSqlStatement(database, 17);
        statementKind18 = new ChatSqlStatement(database, 18);
        statementKind19 = new ChatSqlStatement(database, 19);
        statementKind10 = new ChatSqlStatement(database, 10);
        statementKind11 = new ChatSqlStatement(database, 11);
    }

    /** The database, under the name the callers outside this package use. */
    public final AppDatabase_Impl getDb() {
        return database;
    }

    @Override
    public final Object insert(Message message, Continuation<? super Unit> continuation) {
        // The true argument asks Room to run DatabaseRunnable inside a transaction, suspending the
        // caller until it finishes.
        return CoroutinesRoom.execute(database, true, new DatabaseRunnable(this, 9, message), continuation);
    }

    // Each list query below is read by MessageListCallable; the number passed with it is its
    // kind there (1 to 7 release the query in call(), 0 and 8 in finalize(), as flows re-run it).
    private Object list(String sql, String arg, int kind, Continuation continuation) {
        // The parameter count follows arg: a null arg acquires a query with no slots, so callers
        // pass null exactly when their SQL has no placeholder. For example, getForContact("c1")
        // acquires one slot, binds "c1" at position 1 (positions start at 1) and maps rows with
        // kind 7.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, arg == null ? 0 : 1);
        if (arg != null) {
            query.bindString(1, arg);
        }
        CancellationSignal signal = new CancellationSignal();
        // The fresh CancellationSignal lets Room abort the SQLite read if the calling coroutine is
        // cancelled. The false flag means no transaction is opened for a read.
        return CoroutinesRoom.execute(database, false, signal, new MessageListCallable(this, query, kind), continuation);
    }

    @Override
    public final Object getUndeliveredOutgoing(Continuation<? super List<Message>> continuation) {
        return list("SELECT * FROM messages WHERE isOutgoing = 1 AND delivered = 0 ORDER BY timestamp ASC", null, 1, continuation);
    }

    @Override
    public final Object getUndeliveredForContact(String contactId, Continuation<? super List<Message>> continuation) {
        return list("SELECT * FROM messages WHERE contactId = ? AND isOutgoing = 1 AND delivered = 0 ORDER BY timestamp ASC", contactId, 2, continuation);
    }

    @Override
    public final Object getOutgoingForReceipt(Continuation<? super List<Message>> continuation) {
        // Returns only the newest 500 outgoing rows, newest first; older outgoing messages are
        // never returned here.
        return list("SELECT * FROM messages WHERE isOutgoing = 1 ORDER BY timestamp DESC LIMIT 500", null, 3, continuation);
    }

    @Override
    public final Object getRecentIncomingForDedupe(Continuation<? super List<Message>> continuation) {
        return list("SELECT * FROM messages WHERE isOutgoing = 0 ORDER BY timestamp DESC LIMIT 500", null, 4, continuation);
    }

    @Override
    public final Object getUnreadOutgoing(Continuation<? super List<Message>> continuation) {
        // `read` is written in backticks as a quoted column name; the mapper reads it back under
        // the plain name read.
        return list("SELECT * FROM messages WHERE isOutgoing = 1 AND `read` = 0 ORDER BY timestamp ASC", null, 5, continuation);
    }

    @Override
    public final Object getIncomingForContactByTimestamp(String contactId, Continuation<? super List<Message>> continuation) {
        // Returns the newest 200 incoming rows for one contact, in descending time order, unlike
        // getForContact, which returns every row ascending.
        return list("SELECT * FROM messages WHERE contactId = ? AND isOutgoing = 0 ORDER BY timestamp DESC LIMIT 200", contactId, 6, continuation);
    }

    @Override
    public final Object getForContact(String contactId, Continuation<? super List<Message>> continuation) {
        return list("SELECT * FROM messages WHERE contactId = ? ORDER BY timestamp ASC", contactId, 7, continuation);
    }

    @Override
    public final Flow<List<Message>> observeForContact(String contactId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM messages WHERE contactId = ? ORDER BY timestamp ASC", 1);
        query.bindString(1, contactId);
        // Kind 0 keeps the bound query across runs: createFlow calls the same callable each time a
        // write touches the messages table, so one contactId binding serves every emission.
        return (Flow) CoroutinesRoom.createFlow(database, false, new String[]{"messages"}, new MessageListCallable(this, query, 0));
    }

    @Override
    public final Flow<List<CountRow>> observeUnreadCounts() {
        // contactId is listed before COUNT(*) because the kind 8 reader takes the two values by
        // position 0 and 1.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT contactId, COUNT(*) FROM messages WHERE isOutgoing = 0 AND `read` = 0 GROUP BY contactId", 0);
        return (Flow) CoroutinesRoom.createFlow(database, false, new String[]{"messages"}, new MessageListCallable(this, query, 8));
    }

    // The variant numbers are those of SingleKeyStatementCallable.
    @Override
    public final Object deleteById(String id, Continuation<? super Unit> continuation) {
        // This is variant 0; the five methods below pass 1 to 5 the same way. markIncomingRead and
        // deleteForContact pass a contact id where the others pass a message id.
        return CoroutinesRoom.execute(database, true, new SingleKeyStatementCallable(this, id, 0), continuation);
    }

    @Override
    public final Object updateDelivered(String id, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new SingleKeyStatementCallable(this, id, 1), continuation);
    }

    @Override
    public final Object updateRead(String id, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new SingleKeyStatementCallable(this, id, 2), continuation);
    }

    @Override
    public final Object updateDeliveredAndRead(String id, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new SingleKeyStatementCallable(this, id, 3), continuation);
    }

    @Override
    public final Object markIncomingRead(String contactId, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new SingleKeyStatementCallable(this, contactId, 4), continuation);
    }

    @Override
    public final Object deleteForContact(String contactId, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new SingleKeyStatementCallable(this, contactId, 5), continuation);
    }

    @Override
    public final Object markOutgoingReadUpTo(final String contactId, final long timestamp, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                SupportSQLiteStatement stmt = statementKind11.acquire();
                // contactId binds to position 1 and timestamp to position 2, so the kind 11
                // statement must have exactly that placeholder order.
                stmt.bindString(1, contactId);
                stmt.bindLong(2, timestamp);
                // The outer finally matches this acquire with a release even when beginTransaction
                // or the update throws.
                try {
                    database.beginTransaction();
                    try {
                        stmt.executeUpdateDelete();
                        // Marking success before endTransaction commits the update. If
                        // executeUpdateDelete throws, this line is skipped and endTransaction
                        // rolls the work back.
                        database.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    statementKind11.release(stmt);
                }
            }
        }, continuation);
    }

    @Override
    public final Object updateEncryptedPayload(String id, byte[] payload, Continuation<? super Unit> continuation) {
        // GroupStatementTask takes the payload before the id, the reverse of this method's
        // parameter order.
        return CoroutinesRoom.execute(database, true, new GroupStatementTask(this, payload, id), continuation);
    }

    @Override
    public final Object updateEncryptedPayload(byte[] localPlaintext, String searchText, String id, Continuation<? super Unit> continuation) {
        // This overload passes the bytes, the text and the id to EncryptedPayloadUpdateCallable in
        // the same order as its own parameters.
        return CoroutinesRoom.execute(database, true, new EncryptedPayloadUpdateCallable(this, localPlaintext, searchText, id), continuation);
    }
}
