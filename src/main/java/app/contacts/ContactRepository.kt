package app.contacts

import android.os.CancellationSignal
import app.chat.dao.ContactCallable
import app.chat.dao.ContactDao
import app.chat.dao.ContactDeleteCallable
import chat.model.Contact
import java.util.UUID
import p2.CoroutinesRoom
import p2.RoomSQLiteQuery
import q6.c_2

class ContactRepository(
    private val dao: ContactDao
) {

    /**
     * Uloží kontakt z pairingu:
     *  - [transportId] je user-id peera
     *  - [peerPublicKey] jeho identity public key
     *  - [safetyNumber] pro ověření
     *
     * Hledá existující Contact s daným `transportId`:
     *  - pokud existuje → aktualizuje, zachová ID
     *  - pokud ne  → vytvoří nový
     * S [autoDisplayName] vždy vznikne nové ID s náhodnou příponou.
     *
     * Vrátí Contact.id, ne transportId.
     */
    suspend fun addFromPairing(
        transportId: String,
        displayName: String,
        peerPublicKey: ByteArray,
        safetyNumber: String,
        autoDisplayName: Boolean = false
    ): String {
        // The trimmed value is used for both lookup and storage, so " user-1" and "user-1" resolve
        // to the same contact.
        val normalized = transportId.trim()

        // Rychlá sanity kontrola – user-id by měl mít prefix
        if (!normalized.startsWith("user-") && normalized.isNotEmpty()) {
            c_2.a.h("addFromPairing: non user-id '$normalized' – storing as-is")
        }

        // Všechny kontakty se stejným transportId
        val query = RoomSQLiteQuery.a(1, "SELECT * FROM contacts WHERE transportId = ?")
        query.bindString(1, normalized)
        val existing: List<Contact> = CoroutinesRoom.c(dao.database, CancellationSignal(), ContactCallable(dao, query, 4))
        // autoDisplayName takes precedence over an existing row, so re-pairing with it set adds
        // another contact with the same transportId. For example, "user-42" becomes "user-42#"
        // plus the first 8 characters of a random UUID. Otherwise the first matching row's id is
        // reused.
        val id = when {
            autoDisplayName -> "$normalized#${UUID.randomUUID().toString().take(8)}"
            existing.isNotEmpty() -> existing.first().id
            else -> normalized
        }

        // addedAtMillis is reset to now and lastSeen is cleared on every pairing, even when an
        // existing id is reused.
        val contact = Contact(
            id = id,
            transportId = normalized,
            displayName = displayName,
            publicKey = peerPublicKey,
            safetyNumber = safetyNumber,
            addedAtMillis = System.currentTimeMillis(),
            lastSeen = null
        )

        dao.upsert(contact)
        c_2.a.e("Contact saved localId=$id transportId=$normalized name=$displayName")
        return id
    }

    /**
     * Trvale odstraní kontakt.
     * No-op pokud kontakt neexistuje.
     */
    suspend fun deleteContact(id: String) {
        val contact = dao.findById(id) ?: return
        CoroutinesRoom.d(dao.database, ContactDeleteCallable(dao, contact, 1))
    }

    /**
     * Idempotentně vytvoří kontakt pro vlastní poznámky ("My notes").
     *
     * True = vložen nový řádek, false = už existoval (ber jako no-op).
     */
    suspend fun createNotesContact(): Boolean {
        val existing = dao.findById("notes-local")
        if (existing != null) return false
        val contact = Contact(
            id = "notes-local",
            transportId = "notes-local",
            displayName = "My notes",
            publicKey = ByteArray(0),
            safetyNumber = "notes",
            addedAtMillis = System.currentTimeMillis(),
            lastSeen = System.currentTimeMillis()
        )
        dao.upsert(contact)
        c_2.a.e("Notes contact created")
        return true
    }

    suspend fun listContacts(): List<Contact> {
        // A null lastSeen sorts as 0, so never-seen contacts fall below any positive lastSeen, and
        // ties are ordered by name.
        val query = RoomSQLiteQuery.a(0, "SELECT * FROM contacts ORDER BY COALESCE(lastSeen, 0) DESC, displayName ASC")
        return CoroutinesRoom.c(dao.database, CancellationSignal(), ContactCallable(dao, query, 1))
    }

    // Průběžně sleduje tabulku contacts
    fun observeContacts() = CoroutinesRoom.a(
        dao.database,
        arrayOf("contacts"),
        ContactCallable(
            dao,
            RoomSQLiteQuery.a(0, "SELECT * FROM contacts ORDER BY COALESCE(lastSeen, 0) DESC, displayName ASC"),
            0
        )
    )

    suspend fun renameContact(id: String, newName: String) {
        // A blank or whitespace-only name is ignored, and the stored name is always trimmed.
        val trimmed = newName.trim()
        if (trimmed.isEmpty()) return
        val contact = dao.findById(id) ?: return
        dao.upsert(contact.copy(displayName = trimmed))
        c_2.a.e("Renamed contact $id -> $trimmed")
    }

    suspend fun mergeContact(incoming: Contact): Contact {
        // When there is no transportId match, this falls back to the id, because addFromPairing
        // without autoDisplayName stores new contacts with id equal to transportId.
        val existing = dao.findByTransportId(incoming.transportId)
            ?: dao.findById(incoming.transportId)
        if (existing == null) {
            // With no match, incoming is stored unchanged, including its own id.
            dao.upsert(incoming)
            return incoming
        }

        // A blank name or safety number, or an empty key, keeps the existing value. id,
        // addedAtMillis and lastSeen always come from the existing row.
        val merged = existing.copy(
            transportId = incoming.transportId,
            displayName = incoming.displayName.ifBlank { existing.displayName },
            publicKey = if (incoming.publicKey.isNotEmpty()) incoming.publicKey else existing.publicKey,
            safetyNumber = incoming.safetyNumber.ifBlank { existing.safetyNumber }
        )
        dao.upsert(merged)
        return merged
    }
}
