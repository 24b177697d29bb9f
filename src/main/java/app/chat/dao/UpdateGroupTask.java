package app.chat.dao;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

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
                RoomDatabase __db = this.dao.database;
                SupportSQLiteStatement __stmt = statement.acquire();
                // Binding order follows "UPDATE chat_groups SET title = ?, updatedAt = ? WHERE id
                // = ?": value at 1, updatedAt at 2, id at 3.
                __stmt.bindString(1, this.value);
                __stmt.bindLong(2, this.updatedAt);
                __stmt.bindString(3, this.id);

                try {
                    __db.beginTransaction();

                    try {
                        __stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                    } finally {
                        // endTransaction() sits in finally, so it runs whether or not the update or
                        // setTransactionSuccessful() throws; the latter is reached only when the
                        // update returns normally.
                        __db.endTransaction();
                    }
                } finally {
                    // The statement goes back through release() even when the database calls throw.
                    statement.release(__stmt);
                }

                return Unit.INSTANCE;
            }
            default: {
                ChatSqlStatement statement = this.dao.updateAvatarStatement;
                RoomDatabase __db = this.dao.database;
                SupportSQLiteStatement __stmt = statement.acquire();
                String avatar = this.value;
                // A null avatar takes the bindNull(1) path rather than bindString(1, ...). ChatQueryTask reads
                // avatarBase64 with an isNull check, so null is an expected value here.
                if (avatar == null) {
                    __stmt.bindNull(1);
                } else {
                    __stmt.bindString(1, avatar);
                }
                __stmt.bindLong(2, this.updatedAt);
                __stmt.bindString(3, this.id);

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
