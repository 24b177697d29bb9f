package app.contacts

import android.os.CancellationSignal
import app.chat.dao.ContactCallable
import app.chat.dao.ContactDao
import app.chat.dao.ContactDeleteCallable
import chat.model.Contact
import java.util.UUID
import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import kotlinx.coroutines.flow.Flow
import timber.log.Timber

class ContactRepository(
    val dao: ContactDao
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
            Timber.w("addFromPairing: non user-id '$normalized' – storing as-is")
        }

        // Všechny kontakty se stejným transportId
        val query = RoomSQLiteQuery.acquire("SELECT * FROM contacts WHERE transportId = ?", 1)
        query.bindString(1, normalized)
        @Suppress("UNCHECKED_CAST")
        val existing = CoroutinesRoom.execute(dao.database, false, CancellationSignal(), ContactCallable(dao, query, 4)) as List<Contact>
        // autoDisplayName takes precedence over an existing row, so re-pairing with it set adds
        // another contact with the same transportId. For example, "user-42" becomes "user-42#"
        // plus the first 8 characters of a random UUID. Otherwise the first matching row's id is
        // reused.
        val id = when {
            autoDisplayName -> "$normalized#${UUID.randomUUID().toString().take(8)}"
            existing.isNotEmpty() -> existing.first().id
            else -> normalized
        }

        // pairedAt is reset to now and lastSeen is cleared on every pairing, even when an
        // existing id is reused.
        val contact = Contact(
            id = id,
            transportId = normalized,
            displayName = displayName,
            publicKey = peerPublicKey,
            safetyNumber = safetyNumber,
            pairedAt = System.currentTimeMillis(),
            lastSeen = null
        )

        dao.upsert(contact)
        Timber.i("Contact saved localId=$id transportId=$normalized name=$displayName")
        return id
    }

    /**
     * Trvale odstraní kontakt.
     * No-op pokud kontakt neexistuje.
     */
    suspend fun deleteContact(id: String) {
        val contact = dao.findById(id) ?: return
        CoroutinesRoom.execute(dao.database, true, ContactDeleteCallable(dao, contact, 1))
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
            pairedAt = System.currentTimeMillis(),
            lastSeen = System.currentTimeMillis()
        )
        dao.upsert(contact)
        Timber.i("Notes contact created")
        return true
    }

    suspend fun listContacts(): List<Contact> {
        // A null lastSeen sorts as 0, so never-seen contacts fall below any positive lastSeen, and
        // ties are ordered by name.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM contacts ORDER BY COALESCE(lastSeen, 0) DESC, displayName ASC", 0)
        @Suppress("UNCHECKED_CAST")
        return CoroutinesRoom.execute(dao.database, false, CancellationSignal(), ContactCallable(dao, query, 1)) as List<Contact>
    }

    // Průběžně sleduje tabulku contacts
    @Suppress("UNCHECKED_CAST")
    fun observeContacts() = CoroutinesRoom.createFlow(
        dao.database,
        false,
        arrayOf("contacts"),
        ContactCallable(
            dao,
            RoomSQLiteQuery.acquire("SELECT * FROM contacts ORDER BY COALESCE(lastSeen, 0) DESC, displayName ASC", 0),
            0
        )
    ) as Flow<List<Contact>>

    suspend fun renameContact(id: String, newName: String) {
        // A blank or whitespace-only name is ignored, and the stored name is always trimmed.
        val trimmed = newName.trim()
        if (trimmed.isEmpty()) return
        val contact = dao.findById(id) ?: return
        dao.upsert(contact.copy(displayName = trimmed))
        Timber.i("Renamed contact $id -> $trimmed")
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
        // pairedAt and lastSeen always come from the existing row.
        val merged = existing.copy(
            transportId = incoming.transportId,
            displayName = incoming.displayName.ifBlank { existing.displayName },
            publicKey = if (incoming.publicKey.isNotEmpty()) incoming.publicKey else existing.publicKey,
            safetyNumber = incoming.safetyNumber.ifBlank { existing.safetyNumber }
        )
        dao.upsert(merged)
        return merged
    }

    /**
     * Moves the contact's lastSeen up to a stored message's time, which keeps the chat list
     * (ordered by lastSeen) with the latest conversation first.
     */
    suspend fun bumpLastMessage(contactId: String, timestamp: Long) {
        dao.updateLastSeen(contactId, timestamp)
    }
}
