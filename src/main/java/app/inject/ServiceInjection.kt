/*
 * Copies a provider value into each injected field of the two services, calling get() on a
 * provider field of the FileAttachment receiver for each one.
 */
package app.inject

import si.privarex.securechat.fcm.OsmiFirebaseMessagingService
import si.privarex.securechat.transport.TransportForegroundService

// Members injection of the two services, called at the start of their onCreate as Hilt's generated
// base classes would.

fun FileAttachment.injectTransportForegroundService(service: TransportForegroundService) {
    service.webRtc = peerConnectionManagerProvider.get()
    service.serviceState = signalClientProvider.get()
    service.pendingTransport = backgroundNetworkHolderProvider.get()
    service.transportPreference = transportPrefsProvider.get()
    service.transportManager = peerTransportProvider.get()
    service.dataChannelRegistrar = deliveryWatchdogProvider.get()
    service.fidoKeyManager = messageLockManagerProvider.get()
    service.incomingMessageHandler = incomingMessageHandlerProvider.get()
}

/**
 * This sets only two fields. transportPrefsProvider also feeds the transport service, so whether
 * both services get one object depends on that provider.
 */
fun FileAttachment.injectOsmiFirebaseMessagingService(service: OsmiFirebaseMessagingService) {
    service.registrar = fcmTokenUploaderProvider.get()
    service.transportPreference = transportPrefsProvider.get()
}
