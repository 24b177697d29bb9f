package si.privarex.securechat.data.local;

import androidx.room.RoomDatabase;

import app.chat.dao.ContactDao;
import app.chat.dao.GroupDao;
import app.chat.dao.InviteDao;
import app.chat.dao.MessageDao;

/**
 * The app's Room database ("secure_chat.db", schema version 3): contacts, their messages, groups
 * with their members, messages and receipts, and invites. Room builds AppDatabase_Impl for it.
 */
public abstract class AppDatabase extends RoomDatabase {
    public abstract ContactDao contactDao();

    public abstract MessageDao messageDao();

    public abstract GroupDao groupDao();

    public abstract InviteDao inviteDao();
}
