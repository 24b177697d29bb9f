/*
 * Turns the rows of one bound Room query into lists or single instances of the chat model types
 * for GroupDao. GroupDao acquires and binds a RoomSQLiteQuery, wraps it in this task with a mode,
 * and hands the task either to CoroutinesRoom.execute for one read or to CoroutinesRoom.createFlow
 * for an observed read, where call() can run more than once on the same query. Every branch of
 * call() opens a cursor on dao.database, reads columns by name (by position in mode 5), builds a
 * new object per row and closes the cursor in a finally block before returning. The dao and query
 * fields are the only state, and both are fixed at construction.
 */
package app.chat.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import chat.model.ChatGroup;
import chat.model.GroupMember;
import chat.model.GroupMessage;
import chat.model.GroupReceipt;


import si.privarex.securechat.data.local.AppDatabase_Impl;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Reads rows for one GroupDao query and maps them, picked by mode. Mode 0 gives a list of
 * ChatGroup, 1 a single ChatGroup or null, 2 and 3 lists of GroupMember, 4 and 7 (default) lists
 * of GroupMessage, 5 a list of CountRow, and 6 a list of GroupReceipt. Modes 1, 3, 6 and 7 call
 * release() on query in call(). Modes 0, 2, 4 and 5 leave that to finalize().
 */
public final class ChatQueryTask implements Callable<Object> {
    /**
     * Supplies the database that every branch queries; call() uses no other member of the dao.
     */
    public final GroupDao dao;
    /**
     * Selects both the row mapping in call() and whether finalize() releases query, so the two
     * switches have to agree; any value other than 0 to 6 behaves as mode 7 in both.
     */
    public final int mode;
    /**
     * Already bound by the caller; this task never binds or rebinds it, so each run of call() sees
     * the same arguments.
     */
    public final RoomSQLiteQuery query;

    /**
     * Mode comes last, after the dao and the bound query; GroupDao passes literal modes from 0 to
     * 7.
     */
    public ChatQueryTask(GroupDao dao, RoomSQLiteQuery query,int i) {
        mode=i;
        this.dao = dao;
        this.query = query;
    }

    @Override
    public final Object call() {
        // Branches that return from inside try still run their finally block, so the cursor is
        // closed on every exit path, including a thrown exception.
        switch (mode) {
            // release() is not called on query in this mode; finalize() calls it instead.
            case 0: {
                // As a flow source this branch may run repeatedly, each run opening and closing a
                // fresh cursor over the same query.
                Cursor _cursor = DBUtil.query(dao.database, this.query, false, null);

                Object result;
                try {
                    // getColumnIndexOrThrow throws when the result has no column of that name, so
                    // a projection missing any of these six columns fails before the first row;
                    // positions are looked up once per call, not per row.
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    int _cursorIndexOfCreatedByUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "createdByUserId");
                    int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
                    int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
                    int _cursorIndexOfAvatarBase64 = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarBase64");
                    // Sized from the row count so the list need not grow; an empty result still
                    // yields an empty list, never null.
                    ArrayList _result = new ArrayList(_cursor.getCount());

                    // moveToNext() starts from before the first row, so each row is visited once
                    // and zero rows skip the loop entirely.
                    while (_cursor.moveToNext()) {
                        String _tmpId = _cursor.getString(_cursorIndexOfId);
                        String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        String _tmpCreatedByUserId = _cursor.getString(_cursorIndexOfCreatedByUserId);
                        long _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                        long _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                        // Only avatarBase64 gets an explicit NULL check in this mapping; the other
                        // five columns are read directly.
                        String _tmpAvatarBase64;
                        if (_cursor.isNull(_cursorIndexOfAvatarBase64)) {
                            _tmpAvatarBase64 = null;
                        } else {
                            _tmpAvatarBase64 = _cursor.getString(_cursorIndexOfAvatarBase64);
                        }

                        // Arguments go in the order id, title, createdByUserId, createdAt,
                        // updatedAt, avatarBase64, which must follow ChatGroup's constructor;
                        // swapping two of the String columns would still compile.
                        ChatGroup _item = new ChatGroup(_tmpId, _tmpTitle, _tmpCreatedByUserId, _tmpCreatedAt, _tmpUpdatedAt, _tmpAvatarBase64);
                        _result.add(_item);
                    }

                    // Assigned here and returned after the finally block, so the cursor is closed
                    // before the list leaves this method.
                    result = _result;
                } finally {
                    _cursor.close();
                }

                return result;
            }
            case 1: {
                AppDatabase_Impl database = this.dao.database;
                RoomSQLiteQuery statement = this.query;
                // The false and null arguments leave the cursor as DBUtil returns it and attach no
                // cancellation signal, so the CancellationSignal that GroupDao creates reaches
                // CoroutinesRoom but not this query call.
                Cursor _cursor = DBUtil.query(database, statement, false, null);

                Object result;
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    int _cursorIndexOfCreatedByUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "createdByUserId");
                    int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
                    int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
                    int _cursorIndexOfAvatarBase64 = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarBase64");
                    // Stays null unless a row is found, which is how a missing group reaches the
                    // caller of findGroupById.
                    ChatGroup _result = null;
                    String _tmpId;
                    String _tmpTitle;
                    String _tmpCreatedByUserId;
                    long _tmpCreatedAt;
                    long _tmpUpdatedAt;
                    String _tmpAvatarBase64;
                    // moveToFirst() reads at most one row: zero rows leave _result null, and with
                    // two matching rows only the first becomes the ChatGroup.
                    if (_cursor.moveToFirst()) {
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        _tmpCreatedByUserId = _cursor.getString(_cursorIndexOfCreatedByUserId);
                        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                        if (_cursor.isNull(_cursorIndexOfAvatarBase64)) {
                            _tmpAvatarBase64 = null;
                        } else {
                            _tmpAvatarBase64 = _cursor.getString(_cursorIndexOfAvatarBase64);
                        }

                        _result = new ChatGroup(_tmpId, _tmpTitle, _tmpCreatedByUserId, _tmpCreatedAt, _tmpUpdatedAt, _tmpAvatarBase64);
                    }

                    result = _result;
                } finally {
                    // Both the close and the release sit in finally, so they also run when a
                    // column lookup or read throws.
                    _cursor.close();
                    // This mode calls release() on the query right after closing the cursor, so
                    // finalize() skips release() for it.
                    statement.release();
                }

                return result;
            }
            // Same mapping as mode 3, but release() is not called here; finalize() calls it for this
            // mode.
            case 2: {
                // GroupDao passes this mode from observeMembers, a flow, so this cursor is
                // reopened each time call() runs again.
                Cursor _cursor = DBUtil.query(dao.database, this.query, false, null);

                try {
                    int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
                    int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
                    int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
                    int _cursorIndexOfPublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "publicKey");
                    int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
                    int _cursorIndexOfJoinedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "joinedAt");
                    ArrayList _result = new ArrayList(_cursor.getCount());

                    while (_cursor.moveToNext()) {
                        String _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
                        String _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                        String _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                        // publicKey is the only nullable column in the GroupMember mapping; a NULL
                        // gives a null array, otherwise getBlob supplies the stored bytes.
                        byte[] _tmpPublicKey;
                        if (_cursor.isNull(_cursorIndexOfPublicKey)) {
                            _tmpPublicKey = null;
                        } else {
                            _tmpPublicKey = _cursor.getBlob(_cursorIndexOfPublicKey);
                        }

                        String _tmpRole = _cursor.getString(_cursorIndexOfRole);
                        long _tmpJoinedAt = _cursor.getLong(_cursorIndexOfJoinedAt);
                        // Argument order groupId, userId, displayName, publicKey, role, joinedAt
                        // must follow GroupMember's constructor.
                        GroupMember _item = new GroupMember(_tmpGroupId, _tmpUserId, _tmpDisplayName, _tmpPublicKey, _tmpRole, _tmpJoinedAt);
                        _result.add(_item);
                    }

                    // Returning inside try still runs finally, so the cursor is closed before the
                    // list is handed back.
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
            // Used by GroupDao.findGroupMembers, whose query is built per call. release() is called on
            // it in the finally block below.
            case 3: {
                AppDatabase_Impl database = this.dao.database;
                RoomSQLiteQuery statement = this.query;
                Cursor _cursor = DBUtil.query(database, statement, false, null);

                Object result;
                try {
                    // Resolves the same six column names as mode 2; renaming a GroupMember column
                    // means changing both branches.
                    int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
                    int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
                    int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
                    int _cursorIndexOfPublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "publicKey");
                    int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
                    int _cursorIndexOfJoinedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "joinedAt");
                    ArrayList _result = new ArrayList(_cursor.getCount());

                    while (_cursor.moveToNext()) {
                        String _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
                        String _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                        String _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                        byte[] _tmpPublicKey;
                        if (_cursor.isNull(_cursorIndexOfPublicKey)) {
                            _tmpPublicKey = null;
                        } else {
                            _tmpPublicKey = _cursor.getBlob(_cursorIndexOfPublicKey);
                        }

                        String _tmpRole = _cursor.getString(_cursorIndexOfRole);
                        long _tmpJoinedAt = _cursor.getLong(_cursorIndexOfJoinedAt);
                        GroupMember _item = new GroupMember(_tmpGroupId, _tmpUserId, _tmpDisplayName, _tmpPublicKey, _tmpRole, _tmpJoinedAt);
                        _result.add(_item);
                    }

                    result = _result;
                } finally {
                    _cursor.close();
                    statement.release();
                }

                return result;
            }
            // Same mapping as the default mode. The only difference is that release() is left to
            // finalize().
            case 4: {
                // GroupDao uses this mode in observeMessages, whose query orders by timestamp
                // ascending; rows are appended in cursor order, so the list keeps that order.
                Cursor _cursor = DBUtil.query(dao.database, this.query, false, null);

                try {
                    // Thirteen columns are resolved; any one missing from the projection makes the
                    // read throw before any row is mapped.
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
                    int _cursorIndexOfSenderUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "senderUserId");
                    int _cursorIndexOfIsOutgoing = CursorUtil.getColumnIndexOrThrow(_cursor, "isOutgoing");
                    int _cursorIndexOfEncryptedPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptedPayload");
                    int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
                    int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    int _cursorIndexOfLocalPlaintext = CursorUtil.getColumnIndexOrThrow(_cursor, "localPlaintext");
                    int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
                    int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
                    int _cursorIndexOfSearchText = CursorUtil.getColumnIndexOrThrow(_cursor, "searchText");
                    int _cursorIndexOfReplyToId = CursorUtil.getColumnIndexOrThrow(_cursor, "replyToId");
                    int _cursorIndexOfReplyPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "replyPreview");
                    ArrayList _result = new ArrayList(_cursor.getCount());

                    while (_cursor.moveToNext()) {
                        String _tmpId = _cursor.getString(_cursorIndexOfId);
                        String _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
                        String _tmpSenderUserId = _cursor.getString(_cursorIndexOfSenderUserId);
                        // SQLite stores the flag as an integer; any nonzero value maps to true, so
                        // 1 and 2 both give true and only 0 gives false.
                        int _tmp = _cursor.getInt(_cursorIndexOfIsOutgoing);
                        boolean _tmpIsOutgoing;
                        if (_tmp != 0) {
                            _tmpIsOutgoing = true;
                        } else {
                            _tmpIsOutgoing = false;
                        }

                        // encryptedPayload is read with no NULL check, unlike localPlaintext,
                        // searchText, replyToId and replyPreview below.
                        byte[] _tmpEncryptedPayload = _cursor.getBlob(_cursorIndexOfEncryptedPayload);
                        String _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
                        long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        byte[] _tmpLocalPlaintext;
                        if (_cursor.isNull(_cursorIndexOfLocalPlaintext)) {
                            _tmpLocalPlaintext = null;
                        } else {
                            _tmpLocalPlaintext = _cursor.getBlob(_cursorIndexOfLocalPlaintext);
                        }

                        // _tmp is reused for each flag and overwritten before every test, so no
                        // value carries over from one column to the next.
                        _tmp = _cursor.getInt(_cursorIndexOfIsRead);
                        boolean _tmpIsRead;
                        if (_tmp != 0) {
                            _tmpIsRead = true;
                        } else {
                            _tmpIsRead = false;
                        }

                        _tmp = _cursor.getInt(_cursorIndexOfDelivered);
                        boolean _tmpDelivered;
                        if (_tmp != 0) {
                            _tmpDelivered = true;
                        } else {
                            _tmpDelivered = false;
                        }

                        String _tmpSearchText;
                        if (_cursor.isNull(_cursorIndexOfSearchText)) {
                            _tmpSearchText = null;
                        } else {
                            _tmpSearchText = _cursor.getString(_cursorIndexOfSearchText);
                        }

                        String _tmpReplyToId;
                        if (_cursor.isNull(_cursorIndexOfReplyToId)) {
                            _tmpReplyToId = null;
                        } else {
                            _tmpReplyToId = _cursor.getString(_cursorIndexOfReplyToId);
                        }

                        String _tmpReplyPreview;
                        if (_cursor.isNull(_cursorIndexOfReplyPreview)) {
                            _tmpReplyPreview = null;
                        } else {
                            _tmpReplyPreview = _cursor.getString(_cursorIndexOfReplyPreview);
                        }

                        // Argument order must follow GroupMessage's constructor; the three flags
                        // sit at positions 4, 9 and 10, and swapping two of them would compile
                        // unnoticed.
                        GroupMessage _item = new GroupMessage(_tmpId, _tmpGroupId, _tmpSenderUserId, _tmpIsOutgoing, _tmpEncryptedPayload, _tmpContentType, _tmpTimestamp, _tmpLocalPlaintext, _tmpIsRead, _tmpDelivered, _tmpSearchText, _tmpReplyToId, _tmpReplyPreview);
                        _result.add(_item);
                    }

                    return _result;
                } finally {
                    _cursor.close();
                }
            }
            case 5: {
                // Fed by observeUnreadCounts, whose query selects groupId and then COUNT(*).
                Cursor _cursor = DBUtil.query(dao.database, this.query, false, null);

                try {
                    // No names are resolved here: position 0 must hold the group id and position 1
                    // the count, so the order of the SELECT list is part of the contract.
                    ArrayList _result = new ArrayList(_cursor.getCount());

                    while (_cursor.moveToNext()) {
                        String _tmpGroupId = _cursor.getString(0);
                        // A group with three unread incoming messages arrives as the row ("g1", 3)
                        // and becomes CountRow("g1", 3).
                        int _tmpCount = _cursor.getInt(1);
                        CountRow _item = new CountRow(_tmpGroupId, _tmpCount);
                        _result.add(_item);
                    }

                    return _result;
                } finally {
                    _cursor.close();
                }
            }
            // Used by getReceiptsForMessage through execute, so call() runs once and can release
            // the query at the end.
            case 6: {
                AppDatabase_Impl database = this.dao.database;
                RoomSQLiteQuery statement = this.query;
                Cursor _cursor = DBUtil.query(database, statement, false, null);

                Object result;
                try {
                    int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
                    int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
                    int _cursorIndexOfMemberUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "memberUserId");
                    int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
                    // The column is named read; its integer converts like the other flags, nonzero
                    // to true.
                    int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
                    ArrayList _result = new ArrayList(_cursor.getCount());

                    while (_cursor.moveToNext()) {
                        String _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
                        String _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
                        String _tmpMemberUserId = _cursor.getString(_cursorIndexOfMemberUserId);
                        int _tmp = _cursor.getInt(_cursorIndexOfDelivered);
                        boolean _tmpDelivered;
                        if (_tmp != 0) {
                            _tmpDelivered = true;
                        } else {
                            _tmpDelivered = false;
                        }

                        _tmp = _cursor.getInt(_cursorIndexOfRead);
                        boolean _tmpRead;
                        if (_tmp != 0) {
                            _tmpRead = true;
                        } else {
                            _tmpRead = false;
                        }

                        // Argument order messageId, groupId, memberUserId, delivered, read follows
                        // GroupReceipt's constructor.
                        GroupReceipt _item = new GroupReceipt(_tmpMessageId, _tmpGroupId, _tmpMemberUserId, _tmpDelivered, _tmpRead);
                        _result.add(_item);
                    }

                    result = _result;
                } finally {
                    _cursor.close();
                    statement.release();
                }

                return result;
            }
            // Handles mode 7, which getUnreadIncoming passes, and any other unlisted mode such as
            // 8 or -1, all with the GroupMessage mapping.
            default: {
                AppDatabase_Impl database = this.dao.database;
                RoomSQLiteQuery statement = this.query;
                Cursor _cursor = DBUtil.query(database, statement, false, null);

                Object result;
                try {
                    // This column list must stay identical to mode 4's; both branches fill the
                    // same thirteen GroupMessage fields.
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
                    int _cursorIndexOfSenderUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "senderUserId");
                    int _cursorIndexOfIsOutgoing = CursorUtil.getColumnIndexOrThrow(_cursor, "isOutgoing");
                    int _cursorIndexOfEncryptedPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptedPayload");
                    int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
                    int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    int _cursorIndexOfLocalPlaintext = CursorUtil.getColumnIndexOrThrow(_cursor, "localPlaintext");
                    int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
                    int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered");
                    int _cursorIndexOfSearchText = CursorUtil.getColumnIndexOrThrow(_cursor, "searchText");
                    int _cursorIndexOfReplyToId = CursorUtil.getColumnIndexOrThrow(_cursor, "replyToId");
                    int _cursorIndexOfReplyPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "replyPreview");
                    ArrayList _result = new ArrayList(_cursor.getCount());

                    while (_cursor.moveToNext()) {
                        String _tmpId = _cursor.getString(_cursorIndexOfId);
                        String _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
                        String _tmpSenderUserId = _cursor.getString(_cursorIndexOfSenderUserId);
                        int _tmp = _cursor.getInt(_cursorIndexOfIsOutgoing);
                        boolean _tmpIsOutgoing;
                        if (_tmp != 0) {
                            _tmpIsOutgoing = true;
                        } else {
                            _tmpIsOutgoing = false;
                        }

                        byte[] _tmpEncryptedPayload = _cursor.getBlob(_cursorIndexOfEncryptedPayload);
                        String _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
                        long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        byte[] _tmpLocalPlaintext;
                        if (_cursor.isNull(_cursorIndexOfLocalPlaintext)) {
                            _tmpLocalPlaintext = null;
                        } else {
                            _tmpLocalPlaintext = _cursor.getBlob(_cursorIndexOfLocalPlaintext);
                        }

                        _tmp = _cursor.getInt(_cursorIndexOfIsRead);
                        boolean _tmpIsRead;
                        if (_tmp != 0) {
                            _tmpIsRead = true;
                        } else {
                            _tmpIsRead = false;
                        }

                        _tmp = _cursor.getInt(_cursorIndexOfDelivered);
                        boolean _tmpDelivered;
                        if (_tmp != 0) {
                            _tmpDelivered = true;
                        } else {
                            _tmpDelivered = false;
                        }

                        String _tmpSearchText;
                        if (_cursor.isNull(_cursorIndexOfSearchText)) {
                            _tmpSearchText = null;
                        } else {
                            _tmpSearchText = _cursor.getString(_cursorIndexOfSearchText);
                        }

                        String _tmpReplyToId;
                        if (_cursor.isNull(_cursorIndexOfReplyToId)) {
                            _tmpReplyToId = null;
                        } else {
                            _tmpReplyToId = _cursor.getString(_cursorIndexOfReplyToId);
                        }

                        String _tmpReplyPreview;
                        if (_cursor.isNull(_cursorIndexOfReplyPreview)) {
                            _tmpReplyPreview = null;
                        } else {
                            _tmpReplyPreview = _cursor.getString(_cursorIndexOfReplyPreview);
                        }

                        GroupMessage _item = new GroupMessage(_tmpId, _tmpGroupId, _tmpSenderUserId, _tmpIsOutgoing, _tmpEncryptedPayload, _tmpContentType, _tmpTimestamp, _tmpLocalPlaintext, _tmpIsRead, _tmpDelivered, _tmpSearchText, _tmpReplyToId, _tmpReplyPreview);
                        _result.add(_item);
                    }

                    // Set before finally closes the cursor and releases the query, so both happen
                    // before the list is returned.
                    result = _result;
                } finally {
                    _cursor.close();
                    statement.release();
                }

                return result;
            }
        }
    }

    // Modes whose call() does not release the query release it here.
    @Override
    public void finalize() throws Throwable {
        // The cases here must be exactly the modes whose call() skips release(). A new mode that reads
        // without calling release() needs a case here too.
        switch(this.mode) {
            case 0:
                // release() hands the query back to Room; this runs only when the garbage
                // collector finalizes the task, so the query stays held for as long as a flow
                // keeps the task reachable.
                this.query.release();
                return;
            case 2:
                this.query.release();
                return;
            case 4:
                this.query.release();
                return;
            case 5:
                this.query.release();
                return;
            // Modes 1, 3, 6 and 7 already called release() in call(), so only the superclass finalizer
            // runs.
            default:
                super.finalize();
                return;
        }
    }
}
