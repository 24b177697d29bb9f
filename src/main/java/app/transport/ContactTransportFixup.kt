/*
 * Finds stored contacts whose transportId equals peerId and upserts each with newTransportId,
 * logging every change. Any exception ends the pass and is only logged, so upserts already made
 * remain.
 */
package app.transport

import app.logging.AppLogger

class ContactTransportFixup(
    private val service: IpTransport,
    private val peerId: String,
    private val newTransportId: String
) {
    suspend fun run() {
        val row = service.contacts
        try {
            for (c in row.listContacts()) {
                if (c.transportId == peerId) {
                    // The copy keeps the contact's id and all other fields, so only transportId
                    // changes.
                    row.dao.upsert(c.copy(transportId = newTransportId))
                    AppLogger.logger.info("Updated contact ${c.id} transportId $peerId -> $newTransportId")
                }
            }
        } catch (e: Exception) {
            AppLogger.logger.error("contact transportId fixup", e)
        }
    }
}
