package app.chat.dao;

import O4.r_2;

import p2.u_2;

import v2.i_2;

import java.util.concurrent.Callable;

/**
 * Runs one of two chat_groups updates, picked by mode: 0 rewrites the title, any other value
 * rewrites the avatar. Both also set updatedAt.
 */
public final class UpdateGroupTask implements Callable {
    public final GroupDao dao;
    public final int mode;
    public final String value;
    public final long updatedAt;
    public final String id;

    public UpdateGroupTask(GroupDao dao, String value, long updatedAt, String id,int i) {
        mode=i;
        this.dao = dao;
        this.value = value;
        this.updatedAt=updatedAt;
        this.id = id;
    }

    @Override
    public final Object call() {
        switch(mode) {
            case 0: {
                ChatSqlStatement statement = this.dao.updateGroupStatement;
                u_2 __db = this.dao.database;
                i_2 __stmt = statement.a();
                // Binding order follows "UPDATE chat_groups SET title = ?, updatedAt = ? WHERE id
                // = ?": value at 1, updatedAt at 2, id at 3.
                __stmt.i(1, this.value);
                __stmt.B(2, this.updatedAt);
                __stmt.i(3, this.id);

                try {
                    __db.c();

                    try {
                        __stmt.c();
                        __db.o();
                    } finally {
                        // j() sits in finally, so it runs whether or not c() or o() throws. o() is
                        // reached only when c() on the statement returns normally.
                        __db.j();
                    }
                } finally {
                    // The statement goes back through j() even when the database calls throw.
                    statement.j(__stmt);
                }

                return r_2.a;
            }
            default: {
                ChatSqlStatement statement = this.dao.updateAvatarStatement;
                u_2 __db = this.dao.database;
                i_2 __stmt = statement.a();
                String avatar = this.value;
                // A null avatar takes the o(1) path rather than i(1, ...). ChatQueryTask reads
                // avatarBase64 with an isNull check, so null is an expected value here.
                if (avatar == null) {
                    __stmt.o(1);
                } else {
                    __stmt.i(1, avatar);
                }
                __stmt.B(2, this.updatedAt);
                __stmt.i(3, this.id);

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
