package app.chat.dao;

import java.util.concurrent.Callable;

import statements.StatementPool;

import O4.r_2;

import p2.u_2;

import v2.i_2;

/**
 * Binds payload, threadId and contactId to markReadAdapter's slots 1 to 3 and runs it once. It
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
        u_2 sqlDatabase;
        StatementPool statementPool;
        sqlDatabase = this.dao.database;
        statementPool = this.dao.markReadAdapter;
        i_2 acquire = statementPool.acquire();
        acquire.J(this.payload, 1);
        String str = this.threadId;
        // threadId may be null, in which case o(2) is called instead of a value bind. payload and
        // contactId are bound with no null check.
        if (str == null) {
            acquire.o(2);
        } else {
            acquire.i(2, str);
        }
        acquire.i(3, this.contactId);
        try {
            sqlDatabase.c();
            try {
                acquire.c();
                sqlDatabase.o();
                return r_2.a;
            } finally {
                sqlDatabase.j();
            }
        } finally {
            statementPool.release(acquire);
        }
    }
}
