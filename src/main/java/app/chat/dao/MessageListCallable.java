/*
 * Runs one prepared read against the message database and turns the cursor into a list; queryKind
 * chooses both the row shape and who releases the pooled query. Kinds 0 to 7 map each row to a
 * Message built from thirteen columns looked up by name. Kind 8, and any other number reaching the
 * default branch, builds CountRow pairs by column position. Kinds 1 to 7 release the query as soon
 * as their run ends. Kinds 0 and 8 keep it so a Room Flow can call the same instance again on each
 * change to the messages table, and give it back only in finalize.
 */
package app.chat.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.data.files.ContentType;
import chat.model.Message;
import converters.TypeConverters;

import si.privarex.securechat.data.local.AppDatabase_Impl;

/**
 * Declared as a raw Callable, so call() returns an ArrayList<Message> or an ArrayList<CountRow>
 * depending on queryKind. MessageDao casts the Flow result to the element type its interface
 * declares.
 */
public final class MessageListCallable implements Callable {
    /**
     * Fixed at construction; it selects the branch in call() and whether finalize() releases the
     * query. MessageDao uses 1 getUndeliveredOutgoing, 2 getUndeliveredForContact, 3
     * getOutgoingForReceipt, 4 getRecentIncomingForDedupe, 5 getUnreadOutgoing, 6
     * getIncomingForContactByTimestamp, 7 getForContact, 0 observeForContact and 8
     * observeUnreadCounts.
     */
    public final int queryKind;
    /**
     * Only its database field is read here; every query runs on that instance.
     */
    public final MessageDao dao;
    /**
     * Arrives already bound by the caller. This class never binds parameters; it only runs the
     * query and, depending on kind, releases it to Room's query pool.
     */
    public final RoomSQLiteQuery query;

    /**
     * The three values are stored without checks, so a null DAO or query surfaces only when call()
     * runs.
     */
    public MessageListCallable(MessageDao messageDao, RoomSQLiteQuery roomStatement, int i) {
        this.queryKind = i;
        this.dao = messageDao;
        this.query = roomStatement;
    }

    /**
     * This is the kind 6 reader, for one contact's incoming rows, newest first. It looks up each
     * column index once, walks the cursor building one Message per row, and closes the cursor and
     * releases the query in finally, whether mapping succeeds or throws.
     */
    private final Object loadMessages() {
        AppDatabase_Impl database = this.dao.database;
        RoomSQLiteQuery roomStatement = this.query;
        // No cancellation signal is passed at this level; the one MessageDao.list creates goes to
        // CoroutinesRoom.execute, not to this call.
        Cursor cursor = DBUtil.query(database, roomStatement, false, null);
        try {
            // getColumnIndexOrThrow throws if the result lacks a column, so any SELECT used with
            // kinds 0 to 7 must return all thirteen of these columns; SELECT * does. Indexes are
            // resolved once, before the loop, not per row.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int contactIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contactId");
            int isOutgoingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isOutgoing");
            int encryptedPayloadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "encryptedPayload");
            int contentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
            int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            int deliveredIndex = CursorUtil.getColumnIndexOrThrow(cursor, "delivered");
            int readIndex = CursorUtil.getColumnIndexOrThrow(cursor, "read");
            int localPlaintextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPlaintext");
            int searchTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "searchText");
            int editedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "edited");
            int replyToIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "replyToId");
            int replyPreviewIndex = CursorUtil.getColumnIndexOrThrow(cursor, "replyPreview");
            // Sized to the row count up front so the list does not grow while filling. An empty
            // result gives an empty list, not null.
            ArrayList<Message> messages = new ArrayList<>(cursor.getCount());
            // The cursor starts before the first row, so the loop visits each row once and is
            // skipped entirely when there are no rows.
            while (cursor.moveToNext()) {
                String id = cursor.getString(idIndex);
                String contactId = cursor.getString(contactIdIndex);
                // Booleans are stored as integers. Any nonzero value counts as true, so 1 and 2
                // both map to true and only 0 maps to false.
                boolean isOutgoing = cursor.getInt(isOutgoingIndex) != 0;
                byte[] encryptedPayload = cursor.getBlob(encryptedPayloadIndex);
                // Tested with isNull first, so a NULL column reaches the converter as Java null.
                String contentTypeValue = cursor.isNull(contentTypeIndex) ? null : cursor.getString(contentTypeIndex);
                ContentType contentType = TypeConverters.toContentType(contentTypeValue);
                // A row whose contentType the converter cannot map aborts the whole read. The
                // exception leaves the loop, the finally still closes the cursor and releases the
                // query, and the caller gets the exception instead of a partial list.
                if (contentType == null) {
                    throw new IllegalStateException("Expected NON-NULL 'si.privarex.securechat.crypto.MessageEncryptor.ContentType', but it was NULL.");
                }
                // Arguments follow the order id, contactId, isOutgoing, encryptedPayload,
                // contentType, timestamp, delivered, read, localPlaintext, searchText, edited,
                // replyToId, replyPreview. Type checking cannot catch a swap among the booleans
                // delivered, read and edited, or among the String fields, so keep this order in
                // step with Message. Nullable columns go through isNull and become null; the rest
                // are read directly.
                messages.add(new Message(id, contactId, isOutgoing, encryptedPayload, contentType, cursor.getLong(timestampIndex), cursor.getInt(deliveredIndex) != 0, cursor.getInt(readIndex) != 0, cursor.isNull(localPlaintextIndex) ? null : cursor.getBlob(localPlaintextIndex), cursor.isNull(searchTextIndex) ? null : cursor.getString(searchTextIndex), cursor.getInt(editedIndex) != 0, cursor.isNull(replyToIdIndex) ? null : cursor.getString(replyToIdIndex), cursor.isNull(replyPreviewIndex) ? null : cursor.getString(replyPreviewIndex)));
            }
            return messages;
        } finally {
            // The cursor is closed before the query is released; both steps run on success and on
            // any exception thrown above.
            cursor.close();
            // Release hands the query back to Room's pool, where a later acquire may reuse and
            // rebind it, so this instance must not be called again afterwards.
            roomStatement.release();
        }
    }

    /**
     * This is the kind 7 reader, for all rows of one contact, oldest first. Its body matches
     * loadMessages, so a change to the Message mapping must be made here, in loadMessages and in
     * cases 0 to 5 of call().
     */
    private final Object loadMessagesAlt() {
        AppDatabase_Impl database = this.dao.database;
        RoomSQLiteQuery roomStatement = this.query;
        // The query already carries the contactId binding that getForContact gave it.
        Cursor cursor = DBUtil.query(database, roomStatement, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int contactIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contactId");
            int isOutgoingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isOutgoing");
            int encryptedPayloadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "encryptedPayload");
            int contentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
            int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            int deliveredIndex = CursorUtil.getColumnIndexOrThrow(cursor, "delivered");
            int readIndex = CursorUtil.getColumnIndexOrThrow(cursor, "read");
            int localPlaintextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPlaintext");
            int searchTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "searchText");
            int editedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "edited");
            int replyToIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "replyToId");
            int replyPreviewIndex = CursorUtil.getColumnIndexOrThrow(cursor, "replyPreview");
            ArrayList<Message> messages = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String id = cursor.getString(idIndex);
                String contactId = cursor.getString(contactIdIndex);
                boolean isOutgoing = cursor.getInt(isOutgoingIndex) != 0;
                byte[] encryptedPayload = cursor.getBlob(encryptedPayloadIndex);
                String contentTypeValue = cursor.isNull(contentTypeIndex) ? null : cursor.getString(contentTypeIndex);
                ContentType contentType = TypeConverters.toContentType(contentTypeValue);
                if (contentType == null) {
                    throw new IllegalStateException("Expected NON-NULL 'si.privarex.securechat.crypto.MessageEncryptor.ContentType', but it was NULL.");
                }
                messages.add(new Message(id, contactId, isOutgoing, encryptedPayload, contentType, cursor.getLong(timestampIndex), cursor.getInt(deliveredIndex) != 0, cursor.getInt(readIndex) != 0, cursor.isNull(localPlaintextIndex) ? null : cursor.getBlob(localPlaintextIndex), cursor.isNull(searchTextIndex) ? null : cursor.getString(searchTextIndex), cursor.getInt(editedIndex) != 0, cursor.isNull(replyToIdIndex) ? null : cursor.getString(replyToIdIndex), cursor.isNull(replyPreviewIndex) ? null : cursor.getString(replyPreviewIndex)));
            }
            return messages;
        } finally {
            cursor.close();
            roomStatement.release();
        }
    }

    /**
     * Runs once per CoroutinesRoom.execute call for kinds 1 to 7, and once per Flow emission for
     * kinds 0 and 8.
     */
    @Override
    public final Object call() {
        int i = this.queryKind;
        MessageDao messageDao = this.dao;
        // Cases 1 to 5 repeat the same mapping inline, and 6 and 7 delegate to the two private
        // readers. Only the SQL the caller bound differs between them, not how rows are read.
        switch (i) {
            case 0: {
                // the statement is released in finalize() for this kind
                Cursor cursor = DBUtil.query(messageDao.database, this.query, false, null);
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int contactIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contactId");
                    int isOutgoingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isOutgoing");
                    int encryptedPayloadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "encryptedPayload");
                    int contentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
                    int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                    int deliveredIndex = CursorUtil.getColumnIndexOrThrow(cursor, "delivered");
                    int readIndex = CursorUtil.getColumnIndexOrThrow(cursor, "read");
                    int localPlaintextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPlaintext");
                    int searchTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "searchText");
                    int editedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "edited");
                    int replyToIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "replyToId");
                    int replyPreviewIndex = CursorUtil.getColumnIndexOrThrow(cursor, "replyPreview");
                    // Each Flow emission builds a fresh list, so a later run never changes a list
                    // already emitted.
                    ArrayList<Message> messages = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(idIndex);
                        String contactId = cursor.getString(contactIdIndex);
                        boolean isOutgoing = cursor.getInt(isOutgoingIndex) != 0;
                        byte[] encryptedPayload = cursor.getBlob(encryptedPayloadIndex);
                        String contentTypeValue = cursor.isNull(contentTypeIndex) ? null : cursor.getString(contentTypeIndex);
                        ContentType contentType = TypeConverters.toContentType(contentTypeValue);
                        if (contentType == null) {
                            throw new IllegalStateException("Expected NON-NULL 'si.privarex.securechat.crypto.MessageEncryptor.ContentType', but it was NULL.");
                        }
                        messages.add(new Message(id, contactId, isOutgoing, encryptedPayload, contentType, cursor.getLong(timestampIndex), cursor.getInt(deliveredIndex) != 0, cursor.getInt(readIndex) != 0, cursor.isNull(localPlaintextIndex) ? null : cursor.getBlob(localPlaintextIndex), cursor.isNull(searchTextIndex) ? null : cursor.getString(searchTextIndex), cursor.getInt(editedIndex) != 0, cursor.isNull(replyToIdIndex) ? null : cursor.getString(replyToIdIndex), cursor.isNull(replyPreviewIndex) ? null : cursor.getString(replyPreviewIndex)));
                    }
                    return messages;
                } finally {
                    // Only the cursor is closed. Releasing the query here would return it to the
                    // pool while the Flow still holds this callable and will run it again.
                    cursor.close();
                }
            }
            // Kind 1: undelivered outgoing messages across all contacts, with no bound parameter.
            case 1: {
                AppDatabase_Impl database = messageDao.database;
                RoomSQLiteQuery roomStatement = this.query;
                Cursor cursor = DBUtil.query(database, roomStatement, false, null);
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int contactIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contactId");
                    int isOutgoingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isOutgoing");
                    int encryptedPayloadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "encryptedPayload");
                    int contentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
                    int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                    int deliveredIndex = CursorUtil.getColumnIndexOrThrow(cursor, "delivered");
                    int readIndex = CursorUtil.getColumnIndexOrThrow(cursor, "read");
                    int localPlaintextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPlaintext");
                    int searchTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "searchText");
                    int editedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "edited");
                    int replyToIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "replyToId");
                    int replyPreviewIndex = CursorUtil.getColumnIndexOrThrow(cursor, "replyPreview");
                    ArrayList<Message> messages = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(idIndex);
                        String contactId = cursor.getString(contactIdIndex);
                        boolean isOutgoing = cursor.getInt(isOutgoingIndex) != 0;
                        byte[] encryptedPayload = cursor.getBlob(encryptedPayloadIndex);
                        String contentTypeValue = cursor.isNull(contentTypeIndex) ? null : cursor.getString(contentTypeIndex);
                        ContentType contentType = TypeConverters.toContentType(contentTypeValue);
                        if (contentType == null) {
                            throw new IllegalStateException("Expected NON-NULL 'si.privarex.securechat.crypto.MessageEncryptor.ContentType', but it was NULL.");
                        }
                        messages.add(new Message(id, contactId, isOutgoing, encryptedPayload, contentType, cursor.getLong(timestampIndex), cursor.getInt(deliveredIndex) != 0, cursor.getInt(readIndex) != 0, cursor.isNull(localPlaintextIndex) ? null : cursor.getBlob(localPlaintextIndex), cursor.isNull(searchTextIndex) ? null : cursor.getString(searchTextIndex), cursor.getInt(editedIndex) != 0, cursor.isNull(replyToIdIndex) ? null : cursor.getString(replyToIdIndex), cursor.isNull(replyPreviewIndex) ? null : cursor.getString(replyPreviewIndex)));
                    }
                    // The return value is fixed before finally runs; the cursor is still closed
                    // and the query released before the caller gets the list.
                    return messages;
                } finally {
                    cursor.close();
                    // Released after the single run, matching the one execute call MessageDao
                    // makes for each instance of this kind.
                    roomStatement.release();
                }
            }
            // Kind 2: the caller bound one contactId at position 1.
            case 2: {
                AppDatabase_Impl database = messageDao.database;
                RoomSQLiteQuery roomStatement = this.query;
                Cursor cursor = DBUtil.query(database, roomStatement, false, null);
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int contactIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contactId");
                    int isOutgoingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isOutgoing");
                    int encryptedPayloadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "encryptedPayload");
                    int contentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
                    int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                    int deliveredIndex = CursorUtil.getColumnIndexOrThrow(cursor, "delivered");
                    int readIndex = CursorUtil.getColumnIndexOrThrow(cursor, "read");
                    int localPlaintextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPlaintext");
                    int searchTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "searchText");
                    int editedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "edited");
                    int replyToIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "replyToId");
                    int replyPreviewIndex = CursorUtil.getColumnIndexOrThrow(cursor, "replyPreview");
                    ArrayList<Message> messages = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(idIndex);
                        String contactId = cursor.getString(contactIdIndex);
                        boolean isOutgoing = cursor.getInt(isOutgoingIndex) != 0;
                        byte[] encryptedPayload = cursor.getBlob(encryptedPayloadIndex);
                        String contentTypeValue = cursor.isNull(contentTypeIndex) ? null : cursor.getString(contentTypeIndex);
                        ContentType contentType = TypeConverters.toContentType(contentTypeValue);
                        if (contentType == null) {
                            throw new IllegalStateException("Expected NON-NULL 'si.privarex.securechat.crypto.MessageEncryptor.ContentType', but it was NULL.");
                        }
                        messages.add(new Message(id, contactId, isOutgoing, encryptedPayload, contentType, cursor.getLong(timestampIndex), cursor.getInt(deliveredIndex) != 0, cursor.getInt(readIndex) != 0, cursor.isNull(localPlaintextIndex) ? null : cursor.getBlob(localPlaintextIndex), cursor.isNull(searchTextIndex) ? null : cursor.getString(searchTextIndex), cursor.getInt(editedIndex) != 0, cursor.isNull(replyToIdIndex) ? null : cursor.getString(replyToIdIndex), cursor.isNull(replyPreviewIndex) ? null : cursor.getString(replyPreviewIndex)));
                    }
                    return messages;
                } finally {
                    cursor.close();
                    roomStatement.release();
                }
            }
            // Kind 3: at most 500 rows, because of the LIMIT in its SQL.
            case 3: {
                AppDatabase_Impl database = messageDao.database;
                RoomSQLiteQuery roomStatement = this.query;
                Cursor cursor = DBUtil.query(database, roomStatement, false, null);
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int contactIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contactId");
                    int isOutgoingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isOutgoing");
                    int encryptedPayloadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "encryptedPayload");
                    int contentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
                    int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                    int deliveredIndex = CursorUtil.getColumnIndexOrThrow(cursor, "delivered");
                    int readIndex = CursorUtil.getColumnIndexOrThrow(cursor, "read");
                    int localPlaintextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPlaintext");
                    int searchTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "searchText");
                    int editedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "edited");
                    int replyToIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "replyToId");
                    int replyPreviewIndex = CursorUtil.getColumnIndexOrThrow(cursor, "replyPreview");
                    ArrayList<Message> messages = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(idIndex);
                        String contactId = cursor.getString(contactIdIndex);
                        boolean isOutgoing = cursor.getInt(isOutgoingIndex) != 0;
                        byte[] encryptedPayload = cursor.getBlob(encryptedPayloadIndex);
                        String contentTypeValue = cursor.isNull(contentTypeIndex) ? null : cursor.getString(contentTypeIndex);
                        ContentType contentType = TypeConverters.toContentType(contentTypeValue);
                        if (contentType == null) {
                            throw new IllegalStateException("Expected NON-NULL 'si.privarex.securechat.crypto.MessageEncryptor.ContentType', but it was NULL.");
                        }
                        messages.add(new Message(id, contactId, isOutgoing, encryptedPayload, contentType, cursor.getLong(timestampIndex), cursor.getInt(deliveredIndex) != 0, cursor.getInt(readIndex) != 0, cursor.isNull(localPlaintextIndex) ? null : cursor.getBlob(localPlaintextIndex), cursor.isNull(searchTextIndex) ? null : cursor.getString(searchTextIndex), cursor.getInt(editedIndex) != 0, cursor.isNull(replyToIdIndex) ? null : cursor.getString(replyToIdIndex), cursor.isNull(replyPreviewIndex) ? null : cursor.getString(replyPreviewIndex)));
                    }
                    return messages;
                } finally {
                    cursor.close();
                    roomStatement.release();
                }
            }
            // Kind 4: incoming rows, also capped at 500 by its SQL.
            case 4: {
                AppDatabase_Impl database = messageDao.database;
                RoomSQLiteQuery roomStatement = this.query;
                Cursor cursor = DBUtil.query(database, roomStatement, false, null);
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int contactIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contactId");
                    int isOutgoingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isOutgoing");
                    int encryptedPayloadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "encryptedPayload");
                    int contentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
                    int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                    int deliveredIndex = CursorUtil.getColumnIndexOrThrow(cursor, "delivered");
                    int readIndex = CursorUtil.getColumnIndexOrThrow(cursor, "read");
                    int localPlaintextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPlaintext");
                    int searchTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "searchText");
                    int editedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "edited");
                    int replyToIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "replyToId");
                    int replyPreviewIndex = CursorUtil.getColumnIndexOrThrow(cursor, "replyPreview");
                    ArrayList<Message> messages = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(idIndex);
                        String contactId = cursor.getString(contactIdIndex);
                        boolean isOutgoing = cursor.getInt(isOutgoingIndex) != 0;
                        byte[] encryptedPayload = cursor.getBlob(encryptedPayloadIndex);
                        String contentTypeValue = cursor.isNull(contentTypeIndex) ? null : cursor.getString(contentTypeIndex);
                        ContentType contentType = TypeConverters.toContentType(contentTypeValue);
                        if (contentType == null) {
                            throw new IllegalStateException("Expected NON-NULL 'si.privarex.securechat.crypto.MessageEncryptor.ContentType', but it was NULL.");
                        }
                        messages.add(new Message(id, contactId, isOutgoing, encryptedPayload, contentType, cursor.getLong(timestampIndex), cursor.getInt(deliveredIndex) != 0, cursor.getInt(readIndex) != 0, cursor.isNull(localPlaintextIndex) ? null : cursor.getBlob(localPlaintextIndex), cursor.isNull(searchTextIndex) ? null : cursor.getString(searchTextIndex), cursor.getInt(editedIndex) != 0, cursor.isNull(replyToIdIndex) ? null : cursor.getString(replyToIdIndex), cursor.isNull(replyPreviewIndex) ? null : cursor.getString(replyPreviewIndex)));
                    }
                    return messages;
                } finally {
                    cursor.close();
                    roomStatement.release();
                }
            }
            // Kind 5: outgoing rows not yet read, oldest first.
            case 5: {
                AppDatabase_Impl database = messageDao.database;
                RoomSQLiteQuery roomStatement = this.query;
                Cursor cursor = DBUtil.query(database, roomStatement, false, null);
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int contactIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contactId");
                    int isOutgoingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isOutgoing");
                    int encryptedPayloadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "encryptedPayload");
                    int contentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
                    int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                    int deliveredIndex = CursorUtil.getColumnIndexOrThrow(cursor, "delivered");
                    int readIndex = CursorUtil.getColumnIndexOrThrow(cursor, "read");
                    int localPlaintextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPlaintext");
                    int searchTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "searchText");
                    int editedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "edited");
                    int replyToIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "replyToId");
                    int replyPreviewIndex = CursorUtil.getColumnIndexOrThrow(cursor, "replyPreview");
                    ArrayList<Message> messages = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(idIndex);
                        String contactId = cursor.getString(contactIdIndex);
                        boolean isOutgoing = cursor.getInt(isOutgoingIndex) != 0;
                        byte[] encryptedPayload = cursor.getBlob(encryptedPayloadIndex);
                        String contentTypeValue = cursor.isNull(contentTypeIndex) ? null : cursor.getString(contentTypeIndex);
                        ContentType contentType = TypeConverters.toContentType(contentTypeValue);
                        if (contentType == null) {
                            throw new IllegalStateException("Expected NON-NULL 'si.privarex.securechat.crypto.MessageEncryptor.ContentType', but it was NULL.");
                        }
                        messages.add(new Message(id, contactId, isOutgoing, encryptedPayload, contentType, cursor.getLong(timestampIndex), cursor.getInt(deliveredIndex) != 0, cursor.getInt(readIndex) != 0, cursor.isNull(localPlaintextIndex) ? null : cursor.getBlob(localPlaintextIndex), cursor.isNull(searchTextIndex) ? null : cursor.getString(searchTextIndex), cursor.getInt(editedIndex) != 0, cursor.isNull(replyToIdIndex) ? null : cursor.getString(replyToIdIndex), cursor.isNull(replyPreviewIndex) ? null : cursor.getString(replyPreviewIndex)));
                    }
                    return messages;
                } finally {
                    cursor.close();
                    roomStatement.release();
                }
            }
            // Kind 6 delegates, and its release happens inside loadMessages.
            case 6:
                return loadMessages();
            // Kind 7 likewise delegates to loadMessagesAlt, which releases the query.
            case 7:
                return loadMessagesAlt();
            // Reached by kind 8 from observeUnreadCounts. Like case 0, it closes only the cursor,
            // so the Flow can run the same query again.
            default: {
                // per-contact counts: column 0 is the contact id, column 1 the count
                Cursor cursor = DBUtil.query(messageDao.database, this.query, false, null);
                try {
                    // For example, rows ("c1", 3) and ("c2", 1) give [CountRow("c1", 3),
                    // CountRow("c2", 1)] in cursor order. A contact with no unread incoming
                    // messages has no row, so it is absent rather than zero.
                    ArrayList<CountRow> counts = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Columns are read by position, so the SELECT must keep contactId first
                        // and the count second; getInt reads the count as an int.
                        counts.add(new CountRow(cursor.getString(0), cursor.getInt(1)));
                    }
                    return counts;
                } finally {
                    cursor.close();
                }
            }
        }
    }

    /**
     * The garbage collector runs this at an unspecified time after the last reference is dropped.
     * For kinds 0 and 8, the query therefore returns to the pool only then, once the Flow no
     * longer holds the callable.
     */
    @Override // java.lang.Object
    public void finalize() throws Throwable {
        // kinds whose call() does not release the statement release it here
        switch (this.queryKind) {
            // Kind 0, from observeForContact, never released its query in call().
            case 0:
                this.query.release();
                break;
            // Kind 8, from observeUnreadCounts, kept its query the same way.
            case 8:
                this.query.release();
                break;
            // Kinds 1 to 7 already released the query in call(), so this branch leaves it alone.
            default:
                super.finalize();
                break;
        }
    }
}
