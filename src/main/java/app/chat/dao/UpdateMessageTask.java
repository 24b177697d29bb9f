/*
 * Runs a three-parameter InviteDao update as a Callable for Room's coroutine bridge. Every branch
 * acquires the shared statement, binds its values, opens a transaction, executes, marks it
 * successful, ends it, releases the statement and returns Unit, in that order.
 */
package app.chat.dao;

import androidx.room.SharedSQLiteStatement;

import kotlin.Unit;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

/**
 * Runs one of three InviteDao statements, picked by mode: 0 statement5, 1 statement8, and
 * any other value statement9. Each is bound the same way: a string at 1, a long at 2
 * and a string at 3.
 */
public final class UpdateMessageTask implements Callable {
    public final InviteDao dao;
    public final int mode;
    /**
     * Bound at slot 1; timestamp goes to slot 2 and messageId to slot 3 in all three branches.
     */
    public final String id;
    public final long timestamp;
    public final String messageId;

    /**
     * i selects the statement. Every value other than 0 and 1 goes to statement9.
     */
    public UpdateMessageTask(InviteDao dao, String id, long timestamp, String messageId,int i) {
        mode=i;
        this.dao = dao;
        this.id = id;
        this.timestamp=timestamp;
        this.messageId = messageId;
    }

    @Override
    public final Object call() {
        switch(mode) {
            case 0: {
                SharedSQLiteStatement statement = this.dao.statement5;
                RoomDatabase __db = this.dao.database;
                // acquire() returns the dao's shared compiled statement; all three slots are bound
                // on every call, so no value from an earlier use survives.
                SupportSQLiteStatement __stmt = statement.acquire();
                __stmt.bindString(1, this.id);
                __stmt.bindLong(2, this.timestamp);
                __stmt.bindString(3, this.messageId);

                try {
                    __db.beginTransaction();

                    try {
                        // The count of changed rows is not checked, so an id that matches nothing
                        // still ends with a committed transaction and Unit.
                        __stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                    } finally {
                        // endTransaction() runs in finally whether or not the update or
                        // setTransactionSuccessful() throws; the latter is reached only after the
                        // update returns.
                        __db.endTransaction();
                    }
                } finally {
                    // Release follows endTransaction(), so the statement is free for the next
                    // acquire() whether the update succeeded or threw.
                    statement.release(__stmt);
                }

                return Unit.INSTANCE;
            }
            case 1: {
                // Same sequence as mode 0, only against statement8.
                SharedSQLiteStatement statement = this.dao.statement8;
                RoomDatabase __db = this.dao.database;
                SupportSQLiteStatement __stmt = statement.acquire();
                __stmt.bindString(1, this.id);
                __stmt.bindLong(2, this.timestamp);
                __stmt.bindString(3, this.messageId);

                try {
                    __db.beginTransaction();

                    try {
                        __stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    statement.release(__stmt);
                }

                return Unit.INSTANCE;
            }
            default: {
                SharedSQLiteStatement statement = this.dao.statement9;
                RoomDatabase __db = this.dao.database;
                SupportSQLiteStatement __stmt = statement.acquire();
                // Binding is identical across the branches, so changing which statement a mode
                // uses needs no change to the binding.
                __stmt.bindString(1, this.id);
                __stmt.bindLong(2, this.timestamp);
                __stmt.bindString(3, this.messageId);

                try {
                    __db.beginTransaction();

                    try {
                        __stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    statement.release(__stmt);
                }

                return Unit.INSTANCE;
            }
        }
    }
}
