/*
 * Checks PublicIpFetcher.fetchPublicIp against a local PublicIpStandIn service whose reply body
 * each test can replace. The service starts in a property initializer, so the fresh instance JUnit
 * makes for each test gets its own service. stop() shuts it and clears the
 * endpoint.publicip.example property.
 */
package app.network

import android.app.Application
import app.auth.AuthUseCase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.PublicIpStandIn

/** The public-IP lookup of the pairing screen, against the lookup stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PublicIpFetcherTest {
    private val service = PublicIpStandIn("203.0.113.7\n").start().also { it.pointApp() }

    @After fun stop() {
        service.stop()
        System.clearProperty("endpoint.publicip.example")
    }

    @Test fun theAddressTheServiceSeesIsTaken() {
        // The reply ends in a newline; the expected value has none, so the fetcher must trim it.
        assertEquals("203.0.113.7", PublicIpFetcher.fetchPublicIp(AuthUseCase()))
    }

    @Test fun anAnswerThatIsNoAddressGivesNull() {
        // A reply that does not parse as an address must give null rather than the raw text.
        service.answer = "<html>rate limited</html>"
        assertNull(PublicIpFetcher.fetchPublicIp(AuthUseCase()))
    }
}
