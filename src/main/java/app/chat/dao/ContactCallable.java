/*
 * ContactDao hands this Callable to Room for its lookups: it opens a cursor on the DAO's database,
 * maps each row to a Contact by column name, and closes the cursor on every path. ContactDao
 * passes mode 2 for the id lookup and 3 for the transport-id lookup.
 */
package app.chat.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import chat.model.Contact;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Reads contacts rows into Contact objects. Modes 2 and 3 give the first row or null; every other
 * mode gives a list, empty when nothing matches. Mode 0 backs a flow that re-runs it, so its query
 * is released in finalize(); the other modes release it at the end of call().
 */
public final class ContactCallable implements Callable<Object> {
    public final ContactDao dao;
    public final RoomSQLiteQuery query;
    public final int mode;

    public ContactCallable(ContactDao dao, RoomSQLiteQuery query, int mode) {
        this.dao = dao;
        this.query = query;
        this.mode = mode;
    }

    @Override
    public final Object call() {
        // No cancellation signal is passed to the cursor query itself.
        Cursor cursor = DBUtil.query(dao.database, query, false, null);
        try {
            // Columns are found by name, so a query missing any of them throws here before a row
            // is read.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int transportIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "transportId");
            int displayNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "displayName");
            int publicKeyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "publicKey");
            int safetyNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "safetyNumber");
            int pairedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pairedAt");
            int lastSeenIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastSeen");
            // Sized to the full row count even in the single-row modes.
            ArrayList<Contact> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // A NULL lastSeen stays null instead of becoming 0 through getLong.
                result.add(new Contact(
                        cursor.getString(idIndex),
                        cursor.getString(transportIdIndex),
                        cursor.getString(displayNameIndex),
                        cursor.getBlob(publicKeyIndex),
                        cursor.getString(safetyNumberIndex),
                        cursor.getLong(pairedAtIndex),
                        cursor.isNull(lastSeenIndex) ? null : cursor.getLong(lastSeenIndex)));
                // The single-row modes stop after the first row.
                if (mode == 2 || mode == 3) {
                    break;
                }
            }
            if (mode == 2 || mode == 3) {
                // No matching row gives null, not an exception.
                return result.isEmpty() ? null : result.get(0);
            }
            return result;
        } finally {
            // The cursor closes even when mapping a row throws.
            cursor.close();
            // Only mode 0 keeps its query past this call.
            if (mode != 0) {
                query.release();
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (mode == 0) {
            query.release();
        } else {
            super.finalize();
        }
    }
}
