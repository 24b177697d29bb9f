package app.chat.dao;

import app.session.InviteInsertionAdapter;

import android.os.CancellationSignal;

import p2.g_2;
import p2.w_2;

import si.privarex.securechat.data.local.AppDatabase_Impl;

import U4.c_2;

public final class InviteDao {
    public final AppDatabase_Impl database;
    public final InviteInsertionAdapter insertionAdapter;
    public final DaoStatement statement5;
    public final DaoStatement statement6;
    public final DaoStatement statement8;
    public final DaoStatement statement9;

    public InviteDao(AppDatabase_Impl database) {
        this.database = database;
        insertionAdapter = new InviteInsertionAdapter(database, 12);
        statement5 = new DaoStatement(database, 5);
        statement6 = new DaoStatement(database, 6);
        // instance is created but not kept
        new DaoStatement(database, 7);
        statement8 = new DaoStatement(database, 8);
        statement9 = new DaoStatement(database, 9);
    }

    /**
     * Returns at most one PENDING invite of the given kind from peerUserId whose groupId matches
     * exactly. Variant 2 makes the result a single ChatInvite, or null when there is no match.
     */
    public final Object findPendingInvite(String kind, String peerUserId, String groupId, c_2 continuation) {
        w_2 statement = w_2.a(4,
            "\n" +
            "        SELECT * FROM chat_invites\n" +
            "        WHERE kind = ?\n" +
            "          AND peerUserId = ?\n" +
            "          AND status = 'PENDING'\n" +
            "          AND (\n" +
            "            (? IS NULL AND groupId IS NULL)\n" +
            "            OR groupId = ?\n" +
            "          )\n" +
            "        LIMIT 1\n" +
            "        "
        );
        statement.i(1, kind);
        statement.i(2, peerUserId);
        // Slots 3 and 4 both take groupId. When it is null, `? IS NULL AND groupId IS NULL`
        // matches invites with no group, because `groupId = NULL` is never true in SQL.
        if (groupId == null) {
            statement.o(3);
        } else {
            statement.i(3, groupId);
        }
        if (groupId == null) {
            statement.o(4);
        } else {
            statement.i(4, groupId);
        }
        CancellationSignal signal = new CancellationSignal();
        InviteQueryCallable callable = new InviteQueryCallable(this, statement, 2);
        return g_2.c(database, signal, callable, continuation);
    }
}
