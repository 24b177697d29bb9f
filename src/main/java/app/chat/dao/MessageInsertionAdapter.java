package app.chat.dao;

import app.data.files.ContentType;

import converters.Converters;

import chat.model.Message;

import si.privarex.securechat.data.local.AppDatabase_Impl;

import v2.i_2;

/**
 * Writes one Message into messages. With INSERT OR REPLACE, a row with a conflicting key is
 * deleted and replaced rather than updated column by column.
 */
public final class MessageInsertionAdapter extends p2.j {
    public final MessageDao dao;

    public MessageInsertionAdapter(MessageDao messageDao, AppDatabase_Impl appDatabase_Impl) {
        super(appDatabase_Impl);
        this.dao = messageDao;
    }

    @Override
    public final String c() {
        // This column order fixes slots 1 to 13 in l(). A new column needs its own ? here and a
        // matching bind there.
        return "INSERT OR REPLACE INTO `messages` (`id`,`contactId`,`isOutgoing`,`encryptedPayload`,`contentType`,`timestamp`,`delivered`,`read`,`localPlaintext`,`searchText`,`edited`,`replyToId`,`replyPreview`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void l(i_2 sqliteStatement, Object obj) {
        String str;
        Message message = (Message) obj;
        sqliteStatement.i(1, message.id);
        sqliteStatement.i(2, message.contactId);
        // Booleans are stored as 1 or 0, so an outgoing message gets isOutgoing = 1.
        sqliteStatement.B(3, (long) (message.isOutgoing ? 1 : 0));
        sqliteStatement.J(message.encryptedPayload, 4);
        Converters converters = this.dao.converters;
        ContentType contentType = message.contentType;
        if (contentType == null) {
            str = null;
        } else {
            // contentType is stored as its enum constant's name, so renaming a constant leaves
            // older rows holding the old name. A null contentType is stored as NULL.
            str = contentType.name();
        }
        if (str == null) {
            sqliteStatement.o(5);
        } else {
            sqliteStatement.i(5, str);
        }
        sqliteStatement.B(6, message.timestamp);
        sqliteStatement.B(7, (long) (message.delivered ? 1 : 0));
        sqliteStatement.B(8, (long) (message.read ? 1 : 0));
        byte[] bArr = message.localPlaintext;
        // localPlaintext, searchText, replyToId and replyPreview may be null and are then stored
        // as NULL. id, contactId and encryptedPayload are bound without a null check.
        if (bArr == null) {
            sqliteStatement.o(9);
        } else {
            sqliteStatement.J(bArr, 9);
        }
        String str2 = message.searchText;
        if (str2 == null) {
            sqliteStatement.o(10);
        } else {
            sqliteStatement.i(10, str2);
        }
        sqliteStatement.B(11, (long) (message.edited ? 1 : 0));
        String str3 = message.replyToId;
        if (str3 == null) {
            sqliteStatement.o(12);
        } else {
            sqliteStatement.i(12, str3);
        }
        String str4 = message.replyPreview;
        if (str4 == null) {
            sqliteStatement.o(13);
        } else {
            sqliteStatement.i(13, str4);
        }
    }
}
