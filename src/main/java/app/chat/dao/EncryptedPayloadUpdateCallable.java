package app.chat.dao;

import java.util.concurrent.Callable;

import androidx.room.SharedSQLiteStatement;

import kotlin.Unit;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Binds payload, threadId and contactId to the slots 1 to 3 of MessageDao's statement of kind 15 and runs it once. It
 * uses the same acquire, finally and release order as SingleKeyStatementCallable.
 */
public final class EncryptedPayloadUpdateCallable implements Callable {
    public final String contactId;
    public final byte[] payload;
    public final String threadId;
    public final MessageDao dao;

    public EncryptedPayloadUpdateCallable(MessageDao messageDao, byte[] bArr, String str, String str2) {
        this.dao = messageDao;
        this.payload = bArr;
        this.threadId = str;
        this.contactId = str2;
    }

    @Override
    public final Object call() {
        RoomDatabase sqlDatabase;
        SharedSQLiteStatement statementPool;
        sqlDatabase = this.dao.database;
        statementPool = this.dao.statementKind15;
        SupportSQLiteStatement acquire = statementPool.acquire();
        acquire.bindBlob(1, this.payload);
        String str = this.threadId;
        // threadId may be null, in which case bindNull(2) is called instead of a value bind. payload and
        // contactId are bound with no null check.
        if (str == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, str);
        }
        acquire.bindString(3, this.contactId);
        try {
            sqlDatabase.beginTransaction();
            try {
                acquire.executeUpdateDelete();
                sqlDatabase.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                sqlDatabase.endTransaction();
            }
        } finally {
            statementPool.release(acquire);
        }
    }
}
