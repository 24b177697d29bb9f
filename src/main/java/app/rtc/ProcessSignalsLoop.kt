/*
 * Feeds each incoming signaling message to a SignalingMessageHandler bound to this manager.
 */
package app.rtc

suspend fun PeerConnectionManager.processSignalsLoop() {
    signalingClient.incomingMessages.collect(SignalingMessageHandler(this))
}
