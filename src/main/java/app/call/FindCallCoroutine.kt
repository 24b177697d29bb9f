/*
 * Finds a contact by id, then by transport id, else returns null.
 */
package app.call

import chat.model.Contact

internal suspend fun CallController.findCall(key: String): Contact? =
    contactDao.findById(key) ?: contactDao.findByTransportId(key)
