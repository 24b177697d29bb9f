package app.chat.dao;

import chat.model.Contact;

import java.util.concurrent.Callable;

import kotlin.Unit;

/**
 * Writes one Contact in a transaction, picked by mode: 0 inserts it (replacing a row with the same
 * id), any other value deletes the row with its id.
 */
public final class ContactDeleteCallable implements Callable<Unit> {
    public final ContactDao dao;
    public final Contact contact;
    public final int mode;

    public ContactDeleteCallable(ContactDao dao, Contact contact, int mode) {
        this.dao = dao;
        this.contact = contact;
        this.mode = mode;
    }

    @Override
    public final Unit call() {
        dao.database.beginTransaction();
        try {
            if (mode == 0) {
                dao.insertionAdapter.insert(contact);
            } else {
                dao.deletionAdapter.handle(contact);
            }
            dao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            dao.database.endTransaction();
        }
    }
}
