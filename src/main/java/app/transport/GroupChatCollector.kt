/*
 * Forwards signaling events to handleInCall until the flow ends or fails, then clears active.
 */
package app.transport

import app.logging.AppLogger

suspend fun GroupManager.groupChatCollector() {
    try { signalingClient.signalEvents.collect { event -> handleInCall(event) } } catch (e: Exception) { AppLogger.w("GroupChatManager collect failed", e) }
    active = false
}
