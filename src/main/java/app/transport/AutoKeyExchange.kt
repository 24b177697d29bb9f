/*
 * Accepts a group key offer from its sender and logs the outcome; a failure is logged, not
 * rethrown.
 */
package app.transport

import app.signal.GroupKeyOfferMessage
import app.logging.AppLogger

internal suspend fun GroupManager.autoKeyExchange(offer: GroupKeyOfferMessage) {
    acceptKeyOffer(offer.from, offer.groupId)
        .onSuccess { AppLogger.d("Auto key exchange OK with ${offer.from}") }
        .onFailure { AppLogger.e("Auto key exchange failed ${offer.from}", it) }
}
