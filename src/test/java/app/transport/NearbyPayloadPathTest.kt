package app.transport

import app.transport.TwoPhones.Companion.waitFor
import com.google.android.gms.nearby.connection.Payload
import device.AndroidKeyStoreStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import stubs.SignalServer

/**
 * A Nearby BYTES payload handed to the connection's payload callback (what Play Services does
 * when a paired phone sends) takes the same receive path as a data-channel frame.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class NearbyPayloadPathTest {
    private lateinit var phones: TwoPhones

    @After fun stop() = phones.stop()

    @Test fun aTextReceivedOverNearbyIsStoredLikeOneFromTheDataChannel() {
        AndroidKeyStoreStandIn.install()
        phones = TwoPhones()
        with(phones) {
            val sent = b.sendText(a, aAtB, "Hello over Bluetooth", deliver = false)
            // The connection callback records the endpoint under the peer's advertised name (its user id).
            a.transport.nearby.endpointNames["endpoint-b"] = b.id
            a.transport.nearby.payloadCallback.onPayloadReceived("endpoint-b", Payload.fromBytes(sent.encryptedPayload))
            waitFor("the text at A") { a.rows(bAtA).isNotEmpty() }
            assertEquals("Hello over Bluetooth", String(a.rows(bAtA).single().localPlaintext!!))
        }
    }

    companion object {
        init { SignalServer().start().pointApp() }
    }
}
