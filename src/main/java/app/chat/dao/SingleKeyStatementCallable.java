/*
 * Runs one of MessageDao's pooled update or delete statements with a single string key. Each
 * branch follows the same sequence: acquire a statement from the chosen pool, bind the id to slot
 * 1, open a transaction, execute, mark it successful, end the transaction, then release the
 * statement. The branches differ only in which pool field they read, so a new variant means
 * copying this sequence with another pool.
 */
package app.chat.dao;

import java.util.concurrent.Callable;

import androidx.room.SharedSQLiteStatement;

import kotlin.Unit;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Runs one pooled statement keyed by a single id, which is bound to slot 1 only. variant picks the
 * MessageDao statement, in the order MessageDao builds them: 0 deletes a message (kind 12), 1 marks
 * it delivered (13), 2 read (17), 3 delivered and read (18), 4 marks a contact's incoming messages
 * read (19), and any other value deletes all of a contact's messages (10).
 */
public final class SingleKeyStatementCallable implements Callable {
    /**
     * Fixed at construction, so an instance runs the same statement each time call() is invoked.
     */
    public final int variant;
    public final MessageDao dao;
    /**
     * Bound with bindString in every branch; whether it is a message id or a contact id depends on
     * the variant.
     */
    public final String id;

    public SingleKeyStatementCallable(MessageDao messageDao, String str, int i) {
        this.variant = i;
        this.dao = messageDao;
        this.id = str;
    }

    @Override
    public final Object call() {
        Object unit;
        Object unit2;
        Object unit3;
        Object unit4;
        Object unit5;
        // A negative variant also reaches the default branch, since cases exist only for 0 to 4.
        switch (this.variant) {
            case 0:
                MessageDao messageDao = this.dao;
                RoomDatabase sqlDatabase = messageDao.database;
                SharedSQLiteStatement statementPool = messageDao.statementKind12;
                // Acquiring and binding happen before the transaction opens. Each call binds slot
                // 1 afresh, so a value left by an earlier use of the pooled statement is
                // overwritten.
                SupportSQLiteStatement acquire = statementPool.acquire();
                acquire.bindString(1, this.id);
                // The inner finally always runs endTransaction() after beginTransaction(), even when the statement throws. The
                // outer finally returns the statement to its pool on every path, so a failure does
                // not keep it out of the pool.
                try {
                    sqlDatabase.beginTransaction();
                    try {
                        acquire.executeUpdateDelete();
                        // Reached only if executeUpdateDelete did not throw; without this mark,
                        // endTransaction rolls the change back.
                        sqlDatabase.setTransactionSuccessful();
                        // Every branch returns the same Unit.INSTANCE value, so callers get no row count
                        // or result back.
                        unit = Unit.INSTANCE;
                        return unit;
                    } finally {
                        sqlDatabase.endTransaction();
                    }
                } finally {
                    statementPool.release(acquire);
                }
            case 1:
                MessageDao messageDao2 = this.dao;
                // Here the pool is read before the database; the order of these two field reads
                // does not change the result.
                SharedSQLiteStatement statementPool2 = messageDao2.statementKind13;
                RoomDatabase sqlDatabase2 = messageDao2.database;
                SupportSQLiteStatement acquire2 = statementPool2.acquire();
                acquire2.bindString(1, this.id);
                try {
                    sqlDatabase2.beginTransaction();
                    try {
                        acquire2.executeUpdateDelete();
                        sqlDatabase2.setTransactionSuccessful();
                        unit4 = Unit.INSTANCE;
                        return unit4;
                    } finally {
                        sqlDatabase2.endTransaction();
                    }
                } finally {
                    statementPool2.release(acquire2);
                }
            case 2:
                MessageDao messageDao3 = this.dao;
                RoomDatabase sqlDatabase3 = messageDao3.database;
                SharedSQLiteStatement statementPool3 = messageDao3.statementKind17;
                SupportSQLiteStatement acquire3 = statementPool3.acquire();
                acquire3.bindString(1, this.id);
                try {
                    sqlDatabase3.beginTransaction();
                    try {
                        acquire3.executeUpdateDelete();
                        sqlDatabase3.setTransactionSuccessful();
                        unit3 = Unit.INSTANCE;
                        return unit3;
                    } finally {
                        sqlDatabase3.endTransaction();
                    }
                } finally {
                    statementPool3.release(acquire3);
                }
            case 3:
                MessageDao messageDao4 = this.dao;
                SharedSQLiteStatement statementPool4 = messageDao4.statementKind18;
                RoomDatabase sqlDatabase4 = messageDao4.database;
                SupportSQLiteStatement acquire4 = statementPool4.acquire();
                acquire4.bindString(1, this.id);
                try {
                    sqlDatabase4.beginTransaction();
                    try {
                        acquire4.executeUpdateDelete();
                        sqlDatabase4.setTransactionSuccessful();
                        unit5 = Unit.INSTANCE;
                        return unit5;
                    } finally {
                        sqlDatabase4.endTransaction();
                    }
                } finally {
                    statementPool4.release(acquire4);
                }
            case 4:
                MessageDao messageDao5 = this.dao;
                RoomDatabase sqlDatabase5 = messageDao5.database;
                // Unlike cases 0 to 3, this key is a contact id, so one call can update many rows.
                SharedSQLiteStatement statementPool5 = messageDao5.statementKind19;
                SupportSQLiteStatement acquire5 = statementPool5.acquire();
                acquire5.bindString(1, this.id);
                try {
                    sqlDatabase5.beginTransaction();
                    try {
                        acquire5.executeUpdateDelete();
                        sqlDatabase5.setTransactionSuccessful();
                        unit2 = Unit.INSTANCE;
                        return unit2;
                    } finally {
                        sqlDatabase5.endTransaction();
                    }
                } finally {
                    statementPool5.release(acquire5);
                }
            // Any variant above 4 lands here.
            default:
                MessageDao messageDao6 = this.dao;
                // Also keyed by a contact id. For a contact with no messages, executeUpdateDelete
                // changes zero rows, and the call still commits and returns Unit.
                SharedSQLiteStatement statementPool6 = messageDao6.statementKind10;
                RoomDatabase sqlDatabase6 = messageDao6.database;
                SupportSQLiteStatement acquire6 = statementPool6.acquire();
                acquire6.bindString(1, this.id);
                try {
                    sqlDatabase6.beginTransaction();
                    try {
                        acquire6.executeUpdateDelete();
                        sqlDatabase6.setTransactionSuccessful();
                        unit2 = Unit.INSTANCE;
                        return unit2;
                    } finally {
                        sqlDatabase6.endTransaction();
                    }
                } finally {
                    statementPool6.release(acquire6);
                }
        }
    }
}
