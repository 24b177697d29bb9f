/*
 * Runs one Room write against a DAO inside a single transaction and returns Unit, so it can be
 * handed to any executor that takes a Callable. call first finds the RoomDatabase that owns the
 * DAO and opens a transaction. It then dispatches on kind to an insertion adapter or a prepared
 * delete. It marks the transaction successful only after that write returns, and endTransaction in
 * finally then commits it, or rolls it back if the write threw.
 */
package tasks;

import androidx.room.RoomDatabase;

import app.chat.dao.GroupDao;
import app.chat.dao.InviteDao;
import app.chat.dao.MessageDao;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

/**
 * One write of a DAO, run in a transaction, picked by kind: GroupDao 0 inserts a group, 1 a list
 * of members, 2 a group message, 3 one member, 4 a list of receipts; InviteDao 7 inserts an invite
 * and 8 deletes the invite whose id is value; MessageDao 9 inserts a message.
 */
public final class DatabaseRunnable implements Callable<Unit> {
    /**
     * Held as Object: call picks the database by instanceof, and any object that is neither
     * GroupDao nor InviteDao is cast to MessageDao.
     */
    public final Object dao;
    public final int kind;
    public final Object value;

    public DatabaseRunnable(Object dao, int kind, Object value) {
        this.dao = dao;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Unit call() {
        RoomDatabase database;
        if (dao instanceof GroupDao) {
            database = ((GroupDao) dao).database;
        } else if (dao instanceof InviteDao) {
            database = ((InviteDao) dao).database;
        } else {
            database = ((MessageDao) dao).database;
        }
        // The database is resolved before the switch so that the transaction wraps the whole
        // write.
        database.beginTransaction();
        try {
            switch (kind) {
                case 0:
                    ((GroupDao) dao).groupInsertAdapter.insert(value);
                    break;
                case 1:
                    ((GroupDao) dao).memberInsertAdapter.insert((List<?>) value);
                    break;
                case 2:
                    ((GroupDao) dao).messageInsertAdapter.insert(value);
                    break;
                case 3:
                    ((GroupDao) dao).memberInsertAdapter.insert(value);
                    break;
                case 4:
                    ((GroupDao) dao).receiptInsertAdapter.insert((List<?>) value);
                    break;
                case 7:
                    ((InviteDao) dao).insertionAdapter.insert(value);
                    break;
                // The prepared statement belongs to the DAO and is reused, so it is released in
                // finally even when binding or executing throws; value must be the id as a String.
                case 8:
                    InviteDao inviteDao = (InviteDao) dao;
                    androidx.sqlite.db.SupportSQLiteStatement statement = inviteDao.statement6.acquire();
                    try {
                        statement.bindString(1, (String) value);
                        statement.executeUpdateDelete();
                    } finally {
                        inviteDao.statement6.release(statement);
                    }
                    break;
                // Every kind not listed above, including 9, lands here and treats value as a
                // Message.
                default:
                    ((MessageDao) dao).insertAdapter.insert((chat.model.Message) value);
                    break;
            }
            // Reached only when the write did not throw; otherwise endTransaction rolls the write
            // back.
            database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            database.endTransaction();
        }
    }
}
