/*
 * Receives Nearby payloads and forwards byte payloads to the manager's message flow, tagged with
 * the sender's name. Transfer updates are only logged.
 */
package app.transport

import app.logging.AppLogger

import com.google.android.gms.nearby.connection.Payload
import com.google.android.gms.nearby.connection.PayloadCallback
import com.google.android.gms.nearby.connection.PayloadTransferUpdate

class NearbyPayloadCallback(private val manager: NearbyConnection) : PayloadCallback() {

    override fun onPayloadReceived(endpointId: String, payload: Payload) {
        // Payloads of any type other than BYTES are ignored.
        if (payload.type == Payload.Type.BYTES) {
            val bytes = payload.asBytes() ?: return
            // Falls back to the raw endpoint id when no name is known for this endpoint.
            val peerName = manager.endpointNames[endpointId] ?: endpointId
            AppLogger.logger.info("Nearby: RECEIVED ${bytes.size} bytes from $peerName")
            // The tryEmit result is ignored. With the flow's DROP_OLDEST buffer it does not fail,
            // but the message is lost if nothing is collecting.
            manager.messages.tryEmit(IncomingMessage(peerName, bytes, ChannelType.NEARBY))
        }
    }

    override fun onPayloadTransferUpdate(endpointId: String, update: PayloadTransferUpdate) {
        if (update.status == PayloadTransferUpdate.Status.SUCCESS) {
            AppLogger.logger.info("Nearby: transfer SUCCESS endpoint=$endpointId bytes=${update.bytesTransferred}")
        } else if (update.status == PayloadTransferUpdate.Status.FAILURE) {
            AppLogger.logger.warn("Nearby: transfer FAILURE endpoint=$endpointId")
        }
    }
}
