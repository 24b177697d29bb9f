/*
 * Drives UpdateChecker against a version.json that publish writes into the temporary folder, whose
 * root is also handed to HttpStandIns when each test starts. The one test checks, hides the
 * banner, checks again with a fresh checker on the same version, then publishes a newer code and
 * checks once more. It expects updates to carry 366, then null while hidden, then 367.
 */
package app.settings

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.update.UpdateChecker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.HttpStandIns

/** The update banner, dismissed for one version, comes back only for a newer one. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpdateBannerTest {
    @get:Rule val folder = TemporaryFolder()
    private lateinit var servers: HttpStandIns
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before fun start() {
        servers = HttpStandIns(folder.root).start()
        servers.pointApp()
    }

    @After fun stop() = servers.stop()

    private fun publish(code: Int) = folder.root.resolve("version.json").writeText(
        """{"versionCode":$code,"versionName":"$code","apkUrl":"https://updates.example/files/app.apk","sha256":"ab"}"""
    )

    @Test fun aDismissedBannerStaysHiddenUntilANewerVersion() {
        publish(366)
        val checker = UpdateChecker(context)
        checker.checkForUpdate()
        assertEquals(366L, checker.updates.value?.versionCode)
        checker.hideBanner()
        assertEquals(null, checker.updates.value)
        // A fresh checker (the next start) fetches the same version: still hidden.
        UpdateChecker(context).also { it.checkForUpdate() }.let { assertEquals(null, it.updates.value) }
        publish(367)
        // commit writes synchronously, so last_check_ms is gone before the third checker is built.
        // The expected 367 relies on this stored time being cleared first.
        context.getSharedPreferences("app_update", Context.MODE_PRIVATE).edit().remove("last_check_ms").commit()
        UpdateChecker(context).also { it.checkForUpdate() }.let { assertEquals(367L, it.updates.value?.versionCode) }
    }
}
