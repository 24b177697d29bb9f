/*
 * Writes Message objects into the messages table through Room's insertion adapter: createQuery
 * supplies the SQL and bind fills its thirteen slots for each entity. INSERT OR REPLACE makes a
 * row that conflicts with an existing one on a unique constraint replace it rather than fail.
 * Booleans become 1 or 0, contentType becomes its enum name, and nullable fields are bound as
 * NULL.
 */
package app.chat.dao;

import app.data.files.ContentType;

import converters.TypeConverters;

import chat.model.Message;

import si.privarex.securechat.data.local.AppDatabase_Impl;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class MessageInsertionAdapter extends EntityInsertionAdapter<Message> {
    /**
     * Kept so bind can read the DAO's converters field.
     */
    public final MessageDao dao;

    public MessageInsertionAdapter(MessageDao messageDao, AppDatabase_Impl appDatabase_Impl) {
        super(appDatabase_Impl);
        this.dao = messageDao;
    }

    @Override
    public final String createQuery() {
        // This column order fixes slots 1 to 13 in bind(). A new column needs its own ? here and a
        // matching bind there.
        return "INSERT OR REPLACE INTO `messages` (`id`,`contactId`,`isOutgoing`,`encryptedPayload`,`contentType`,`timestamp`,`delivered`,`read`,`localPlaintext`,`searchText`,`edited`,`replyToId`,`replyPreview`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement sqliteStatement, Message obj) {
        String str;
        Message message = obj;
        sqliteStatement.bindString(1, message.getId());
        sqliteStatement.bindString(2, message.getContactId());
        // isOutgoing, delivered, read and edited are each stored as 1 for true and 0 for false.
        sqliteStatement.bindLong(3, (long) (message.isOutgoing() ? 1 : 0));
        // Bound with no null check, unlike contentType and slots 9 to 13.
        sqliteStatement.bindBlob(4, message.getEncryptedPayload());
        TypeConverters converters = this.dao.converters;
        // contentType is stored as its enum constant name, so renaming a constant changes the text
        // written for new rows.
        ContentType contentType = message.getContentType();
        if (contentType == null) {
            str = null;
        } else {
            str = contentType.name();
        }
        if (str == null) {
            sqliteStatement.bindNull(5);
        } else {
            sqliteStatement.bindString(5, str);
        }
        sqliteStatement.bindLong(6, message.getTimestamp());
        sqliteStatement.bindLong(7, (long) (message.getDelivered() ? 1 : 0));
        sqliteStatement.bindLong(8, (long) (message.getRead() ? 1 : 0));
        byte[] bArr = message.getLocalPlaintext();
        if (bArr == null) {
            sqliteStatement.bindNull(9);
        } else {
            sqliteStatement.bindBlob(9, bArr);
        }
        String str2 = message.getSearchText();
        if (str2 == null) {
            sqliteStatement.bindNull(10);
        } else {
            sqliteStatement.bindString(10, str2);
        }
        sqliteStatement.bindLong(11, (long) (message.getEdited() ? 1 : 0));
        String str3 = message.getReplyToId();
        if (str3 == null) {
            sqliteStatement.bindNull(12);
        } else {
            sqliteStatement.bindString(12, str3);
        }
        String str4 = message.getReplyPreview();
        if (str4 == null) {
            sqliteStatement.bindNull(13);
        } else {
            sqliteStatement.bindString(13, str4);
        }
    }
}
