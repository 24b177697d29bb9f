package app.chat.dao;

import java.util.concurrent.Callable;

import statements.StatementPool;

import O4.r_2;

import p2.u_2;

import v2.i_2;

/**
 * Runs one pooled statement keyed by a single id, which is bound to slot 1 only. variant picks the
 * MessageDao statement: 0 updateStatusAdapter, 1 deleteAdapter, 2 markDeliveredAdapter, 3
 * updateEditAdapter, 4 deleteAllAdapter, and any other value countAdapter.
 */
public final class SingleKeyStatementCallable implements Callable {
    public final int variant;
    public final MessageDao dao;
    public final String id;

    public SingleKeyStatementCallable(MessageDao messageDao, String str, int i) {
        this.variant = i;
        this.dao = messageDao;
        this.id = str;
    }

    @Override
    public final Object call() {
        r_2 unit;
        r_2 unit2;
        r_2 unit3;
        r_2 unit4;
        r_2 unit5;
        switch (this.variant) {
            case 0:
                MessageDao messageDao = this.dao;
                u_2 sqlDatabase = messageDao.database;
                StatementPool statementPool = messageDao.updateStatusAdapter;
                i_2 acquire = statementPool.acquire();
                acquire.i(1, this.id);
                // The inner finally always runs j() after c(), even when the statement throws. The
                // outer finally returns the statement to its pool on every path, so a failure does
                // not keep it out of the pool.
                try {
                    sqlDatabase.c();
                    try {
                        acquire.c();
                        sqlDatabase.o();
                        // Every branch returns the same r_2.a value, so callers get no row count
                        // or result back.
                        unit = r_2.a;
                        return unit;
                    } finally {
                        sqlDatabase.j();
                    }
                } finally {
                    statementPool.release(acquire);
                }
            case 1:
                MessageDao messageDao2 = this.dao;
                StatementPool statementPool2 = messageDao2.deleteAdapter;
                u_2 sqlDatabase2 = messageDao2.database;
                i_2 acquire2 = statementPool2.acquire();
                acquire2.i(1, this.id);
                try {
                    sqlDatabase2.c();
                    try {
                        acquire2.c();
                        sqlDatabase2.o();
                        unit4 = r_2.a;
                        return unit4;
                    } finally {
                        sqlDatabase2.j();
                    }
                } finally {
                    statementPool2.release(acquire2);
                }
            case 2:
                MessageDao messageDao3 = this.dao;
                u_2 sqlDatabase3 = messageDao3.database;
                StatementPool statementPool3 = messageDao3.markDeliveredAdapter;
                i_2 acquire3 = statementPool3.acquire();
                acquire3.i(1, this.id);
                try {
                    sqlDatabase3.c();
                    try {
                        acquire3.c();
                        sqlDatabase3.o();
                        unit3 = r_2.a;
                        return unit3;
                    } finally {
                        sqlDatabase3.j();
                    }
                } finally {
                    statementPool3.release(acquire3);
                }
            case 3:
                MessageDao messageDao4 = this.dao;
                StatementPool statementPool4 = messageDao4.updateEditAdapter;
                u_2 sqlDatabase4 = messageDao4.database;
                i_2 acquire4 = statementPool4.acquire();
                acquire4.i(1, this.id);
                try {
                    sqlDatabase4.c();
                    try {
                        acquire4.c();
                        sqlDatabase4.o();
                        unit5 = r_2.a;
                        return unit5;
                    } finally {
                        sqlDatabase4.j();
                    }
                } finally {
                    statementPool4.release(acquire4);
                }
            case 4:
                MessageDao messageDao5 = this.dao;
                u_2 sqlDatabase5 = messageDao5.database;
                StatementPool statementPool5 = messageDao5.deleteAllAdapter;
                i_2 acquire5 = statementPool5.acquire();
                acquire5.i(1, this.id);
                try {
                    sqlDatabase5.c();
                    try {
                        acquire5.c();
                        sqlDatabase5.o();
                        unit2 = r_2.a;
                        return unit2;
                    } finally {
                        sqlDatabase5.j();
                    }
                } finally {
                    statementPool5.release(acquire5);
                }
            // Any variant above 4 lands here. countAdapter runs through the same steps as the
            // writes, and nothing it yields is returned.
            default:
                MessageDao messageDao6 = this.dao;
                StatementPool statementPool6 = messageDao6.countAdapter;
                u_2 sqlDatabase6 = messageDao6.database;
                i_2 acquire6 = statementPool6.acquire();
                acquire6.i(1, this.id);
                try {
                    sqlDatabase6.c();
                    try {
                        acquire6.c();
                        sqlDatabase6.o();
                        unit2 = r_2.a;
                        return unit2;
                    } finally {
                        sqlDatabase6.j();
                    }
                } finally {
                    statementPool6.release(acquire6);
                }
        }
    }
}
