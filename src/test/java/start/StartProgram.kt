package start

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.isRoot
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import device.AndroidKeyStoreStandIn
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import si.privarex.securechat.MainActivity
import si.privarex.securechat.SecureChatApp
import stubs.HttpStandIns
import stubs.SignalServer

/**
 * Starts the program on this machine: the stand-in servers on 127.0.0.1 (signalling, and the HTTP
 * ones: licence, push registration, diagnostics, feedback, updates), the device's key store
 * stand-in, then Robolectric makes the manifest's Application and MainActivity, and the texts the
 * first screen shows are printed, then the signalling client's address and whether it is online at
 * the stand-in. Not a test (surefire does not pick it up by name); run it with
 *   mvn -o -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class StartProgram {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        println("Signalling stand-in at ${signal.url}; HTTP stand-ins at ${http.baseUrl}")
        AndroidKeyStoreStandIn.install()
        // The process starts: Robolectric makes the manifest's Application; the manifest's
        // androidx.startup provider (which Robolectric does not install by itself) starts the
        // process lifecycle that MainActivity's resume observer listens to.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "si.privarex.securechat.androidx-startup")
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitForIdle()
        println("The first screen shows:")
        // Every root: the activity's content and any dialog it opened.
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { texts(it) }.forEach { println("  $it") }
        // The app's signalling client, and whether the stand-in lists the app's user id as online.
        val client = ApplicationProvider.getApplicationContext<SecureChatApp>().component.signalClientProvider.get()
        val deadline = System.currentTimeMillis() + 10_000
        while (client.localId !in signal.online() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        println("Signalling client: ${client.serverUrl}, user id ${client.localId}, connected to the stand-in: ${client.localId in signal.online()}")
        http.stop()
        signal.stop()
    }

    companion object {
        // The stand-in servers, before the application (and its signalling client) is made.
        val signal = SignalServer().start().apply { pointApp() }
        val http = HttpStandIns(File(System.getProperty("java.io.tmpdir"))).start().apply { pointApp() }
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }
}
