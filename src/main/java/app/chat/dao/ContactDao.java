/*
 * Implements ContactQueries on Room: writes use adapters and a shared statement built once in the
 * constructor, and reads acquire a one-argument query and hand it to ContactCallable with a mode
 * that makes it return a single row. Each operation runs as a suspend call through
 * CoroutinesRoom.execute, with writes marked as in a transaction and reads not.
 */
package app.chat.dao;

import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import chat.model.Contact;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import si.privarex.securechat.data.local.AppDatabase_Impl;

/**
 * The contacts table: one insert-or-replace adapter, one delete adapter and the lastSeen update,
 * all built once against the database passed to the constructor.
 */
public final class ContactDao implements ContactQueries {
    /**
     * Also exposed through getDb, and read directly by ContactCallable to open its cursor.
     */
    public final AppDatabase_Impl database;
    public final EntityInsertionAdapter<Contact> insertionAdapter;
    public final EntityDeletionOrUpdateAdapter<Contact> deletionAdapter;
    public final SharedSQLiteStatement lastSeenStatement;

    public ContactDao(AppDatabase_Impl database) {
        this.database = database;
        // REPLACE on a conflicting key means an upsert overwrites the whole row, lastSeen
        // included, with no MAX guard.
        this.insertionAdapter = new EntityInsertionAdapter<Contact>(database) {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `contacts` (`id`,`transportId`,`displayName`,`publicKey`,`safetyNumber`,`pairedAt`,`lastSeen`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Contact contact) {
                // Bind indexes are 1-based and follow the column list in createQuery.
                statement.bindString(1, contact.getId());
                statement.bindString(2, contact.getTransportId());
                statement.bindString(3, contact.getDisplayName());
                statement.bindBlob(4, contact.getPublicKey());
                statement.bindString(5, contact.getSafetyNumber());
                statement.bindLong(6, contact.getPairedAt());
                // lastSeen is the only nullable column here; null is bound as SQL NULL rather than
                // 0.
                if (contact.getLastSeen() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, contact.getLastSeen());
                }
            }
        };
        // Deletes match on id alone; the other fields of the passed contact are ignored.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Contact>(database) {
            @Override
            protected String createQuery() {
                return "DELETE FROM `contacts` WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Contact contact) {
                statement.bindString(1, contact.getId());
            }
        };
        // Compiled once and reused, so each acquire must be paired with a release, as
        // updateLastSeen does.
        this.lastSeenStatement = new SharedSQLiteStatement(database) {
            // Stored 500, new 300: the row stays 500. Stored NULL: COALESCE gives 0, so new 300 is
            // written.
            @Override
            protected String createQuery() {
                // MAX keeps lastSeen from moving back when an older message is stored late.
                return "UPDATE contacts SET lastSeen = MAX(COALESCE(lastSeen, 0), ?) WHERE id = ?";
            }
        };
    }

    /** The database, under the name the callers outside this package use. */
    public final AppDatabase_Impl getDb() {
        return database;
    }

    @Override
    public final Object upsert(Contact contact, Continuation<? super Unit> continuation) {
        // Runs ContactDeleteCallable in mode 0 as a write inside a transaction.
        return CoroutinesRoom.execute(database, true, new ContactDeleteCallable(this, contact, 0), continuation);
    }

    @Override
    public final Object findById(String id, Continuation<? super Contact> continuation) {
        // acquire takes a pooled query with one argument slot; ContactCallable in mode 2 releases
        // it after reading.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM contacts WHERE id = ? LIMIT 1", 1);
        query.bindString(1, id);
        // A fresh CancellationSignal lets cancelling the coroutine cancel the running query.
        return CoroutinesRoom.execute(database, false, new CancellationSignal(), new ContactCallable(this, query, 2), (Continuation) continuation);
    }

    @Override
    public final Object findByTransportId(String transportId, Continuation<? super Contact> continuation) {
        // Like findById but keyed on transportId with mode 3; if several rows share the value,
        // LIMIT 1 returns one of them in unspecified order.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM contacts WHERE transportId = ? LIMIT 1", 1);
        query.bindString(1, transportId);
        return CoroutinesRoom.execute(database, false, new CancellationSignal(), new ContactCallable(this, query, 3), (Continuation) continuation);
    }

    @Override
    public final Object updateLastSeen(final String id, final long timestamp, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // Acquired and bound on each run: argument 1 is the timestamp and argument 2 the
                // id, in the order of the placeholders in the query.
                SupportSQLiteStatement stmt = lastSeenStatement.acquire();
                stmt.bindLong(1, timestamp);
                stmt.bindString(2, id);
                try {
                    // If executeUpdateDelete throws, endTransaction runs without
                    // setTransactionSuccessful and the update is rolled back.
                    database.beginTransaction();
                    try {
                        stmt.executeUpdateDelete();
                        database.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    // Released in the outer finally so the shared statement goes back even when
                    // the transaction fails.
                    lastSeenStatement.release(stmt);
                }
            }
        }, continuation);
    }
}
