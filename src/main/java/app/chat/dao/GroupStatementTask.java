package app.chat.dao;

import java.io.Serializable;
import java.util.concurrent.Callable;

import j4.d_2;

import O4.r_2;

import p2.u_2;

import v2.i_2;

/**
 * Runs one two-parameter write, picked by mode. Modes 0 to 2 use a statement of the owning
 * GroupDao, and mode 3 uses MessageDao's clearChatStatement. value holds a String for the GroupDao
 * modes and a byte[] for the MessageDao mode; both are Serializable.
 */
public final class GroupStatementTask implements Callable {
    public final Object owner;
    public final int mode;
    public final String id;
    public final Serializable value;

    /**
     * i must be 0, 1 or 2. Any other value reaches the default branch, which casts owner to
     * MessageDao.
     */
    public GroupStatementTask(GroupDao dao, String id, String title, int i) {
        mode=i;
        this.owner = dao;
        this.id = id;
        this.value = title;
    }
    /**
     * This constructor always sets mode 3, so call() takes the default branch, which expects a
     * MessageDao owner and a byte[] value.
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
                d_2 statement = ((GroupDao) owner).allGroupsQuery;
                u_2 __db = ((GroupDao) owner).database;
                i_2 __stmt = statement.a();
                // id is bound at 1 and value at 2, so the statement's placeholders must be in that
                // order.
                __stmt.i(1, id);
                __stmt.i(2, (String) value);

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
            case 1: {
                d_2 statement = ((GroupDao) owner).statusQuery;
                u_2 __db = ((GroupDao) owner).database;
                i_2 __stmt = statement.a();
                __stmt.i(1, id);
                __stmt.i(2, (String) value);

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
            case 2: {
                d_2 statement = ((GroupDao) owner).reactionQuery;
                u_2 __db = ((GroupDao) owner).database;
                i_2 __stmt = statement.a();
                __stmt.i(1, id);
                __stmt.i(2, (String) value);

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
                u_2 __db = ((MessageDao) (owner)).database;
                d_2 statement = ((MessageDao) (owner)).clearChatStatement;
                i_2 __stmt = statement.a();
                // J takes the index after the value, unlike i and B. The payload goes to 1 and id
                // to 2.
                __stmt.J((byte[]) value, 1);
                __stmt.i(2, id);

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
