package app.chat.dao;

import j4.d_2;

import O4.r_2;

import p2.u_2;

import v2.i_2;

import java.util.concurrent.Callable;

/**
 * Runs one of three InviteDao statements, picked by mode: 0 clearStatement, 1 upsertStatement, and
 * any other value updateStatusStatement. Each is bound the same way: a string at 1, a long at 2
 * and a string at 3.
 */
public final class UpdateMessageTask implements Callable {
    public final InviteDao dao;
    public final int mode;
    public final String id;
    public final long timestamp;
    public final String messageId;

    /**
     * i selects the statement. Every value other than 0 and 1 goes to updateStatusStatement.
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
                d_2 statement = this.dao.clearStatement;
                u_2 __db = this.dao.database;
                i_2 __stmt = statement.a();
                // id fills parameter 1 and messageId parameter 3, so the statement's placeholders
                // must take them in that order.
                __stmt.i(1, this.id);
                __stmt.B(2, this.timestamp);
                __stmt.i(3, this.messageId);

                try {
                    __db.c();

                    try {
                        __stmt.c();
                        __db.o();
                    } finally {
                        // j() runs in finally whether or not c() or o() throws. o() is reached
                        // only after c() on the statement returns.
                        __db.j();
                    }
                } finally {
                    statement.j(__stmt);
                }

                return r_2.a;
            }
            case 1: {
                d_2 statement = this.dao.upsertStatement;
                u_2 __db = this.dao.database;
                i_2 __stmt = statement.a();
                __stmt.i(1, this.id);
                __stmt.B(2, this.timestamp);
                __stmt.i(3, this.messageId);

                try {
                    __db.c();

                    try {
                        __stmt.c();
                        __db.o();
                    } finally {
                        __db.j();
                    }
                } finally {
                    statement.j(__stmt);
                }

                return r_2.a;
            }
            default: {
                d_2 statement = this.dao.updateStatusStatement;
                u_2 __db = this.dao.database;
                i_2 __stmt = statement.a();
                __stmt.i(1, this.id);
                __stmt.B(2, this.timestamp);
                __stmt.i(3, this.messageId);

                try {
                    __db.c();

                    try {
                        __stmt.c();
                        __db.o();
                    } finally {
                        __db.j();
                    }
                } finally {
                    statement.j(__stmt);
                }

                return r_2.a;
            }
        }
    }
}
