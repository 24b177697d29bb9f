/*
 * Wraps a single two-parameter write so CoroutinesRoom.execute can run it as a Callable. call()
 * casts owner to the DAO type its mode implies, acquires that DAO's shared statement, binds two
 * values, runs it inside a transaction, releases the statement and returns Unit. The row count
 * from executeUpdateDelete() is discarded, so a write that matches no row still returns normally.
 */
package app.chat.dao;

import java.io.Serializable;
import java.util.concurrent.Callable;

import androidx.room.SharedSQLiteStatement;

import kotlin.Unit;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Runs one two-parameter write, picked by mode. Modes 0 to 2 use a statement of the owning
 * GroupDao, and mode 3 uses MessageDao's statement of kind 14. value holds a String for the GroupDao
 * modes and a byte[] for the MessageDao mode; both are Serializable.
 */
public final class GroupStatementTask implements Callable {
    /**
     * Typed as Object because it holds either a GroupDao or a MessageDao; which one depends on the
     * constructor used.
     */
    public final Object owner;
    public final int mode;
    public final String id;
    public final Serializable value;

    /**
     * Mode must be 0, 1 or 2 here: any other value reaches default, which casts owner to
     * MessageDao and throws ClassCastException for a GroupDao. The third argument is bound at slot
     * 2 whatever it holds; GroupDao passes user ids through it.
     */
    public GroupStatementTask(GroupDao dao, String id, String title, int i) {
        mode=i;
        this.owner = dao;
        this.id = id;
        this.value = title;
    }
    /**
     * Always sets mode 3, so owner is a MessageDao and value a byte[], matching the casts in
     * default.
     */
    public GroupStatementTask(MessageDao dao, byte[] payload, String id) {
        mode=3;
        this.owner = dao;
        this.value = payload;
        this.id = id;
    }

    @Override
    public final Object call() {
        switch (mode) {
            case 0: {
                // Slot 1 takes id and slot 2 value; from removeMember these are groupId and
                // userId.
                SharedSQLiteStatement statement = ((GroupDao) owner).allGroupsQuery;
                RoomDatabase __db = ((GroupDao) owner).database;
                SupportSQLiteStatement __stmt = statement.acquire();
                __stmt.bindString(1, id);
                __stmt.bindString(2, (String) value);

                try {
                    __db.beginTransaction();

                    try {
                        __stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                    } finally {
                        // Runs even when the update throws, and commits only if
                        // setTransactionSuccessful() was reached.
                        __db.endTransaction();
                    }
                } finally {
                    statement.release(__stmt);
                }

                return Unit.INSTANCE;
            }
            case 1: {
                SharedSQLiteStatement statement = ((GroupDao) owner).statusQuery;
                RoomDatabase __db = ((GroupDao) owner).database;
                SupportSQLiteStatement __stmt = statement.acquire();
                __stmt.bindString(1, id);
                __stmt.bindString(2, (String) value);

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
            case 2: {
                SharedSQLiteStatement statement = ((GroupDao) owner).reactionQuery;
                RoomDatabase __db = ((GroupDao) owner).database;
                SupportSQLiteStatement __stmt = statement.acquire();
                __stmt.bindString(1, id);
                __stmt.bindString(2, (String) value);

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
                RoomDatabase __db = ((MessageDao) (owner)).database;
                // This statement is bound with a blob at slot 1 rather than a string, unlike the
                // three GroupDao modes.
                SharedSQLiteStatement statement = ((MessageDao) (owner)).statementKind14;
                SupportSQLiteStatement __stmt = statement.acquire();
                // The payload goes to 1 and id to 2.
                __stmt.bindBlob(1, (byte[]) value);
                __stmt.bindString(2, id);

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
