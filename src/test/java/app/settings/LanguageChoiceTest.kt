/*
 * Checks that RecreateAction stores the chosen language, and that LicenseSyncCoroutine, run
 * against a plain Activity, applies the stored language. The applied language must show in both
 * the activity's configuration and LocalizedText.pick. Each test builds its own Activity.
 * restore() resets the JVM default Locale afterwards, so a language applied in one test does not
 * carry into later ones.
 */
package app.settings

import android.app.Activity
import android.app.Application
import app.chat.ui.LocalizedText
import app.locale.LanguageManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Locale

/** The language rows store the choice, and the stored language is what the app then shows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LanguageChoiceTest {
    private val defaultLocale = Locale.getDefault()

    @After fun restore() = Locale.setDefault(defaultLocale)

    /**
     * LicenseSyncCoroutine is cast to a suspend lambda on CoroutineScope and run inside
     * runBlocking with that scope. The cast is unchecked, so a different shape surfaces as a
     * ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    private fun applyStored(activity: Activity) = runBlocking {
        (LicenseSyncCoroutine(activity, null) as suspend CoroutineScope.() -> Unit).invoke(this)
    }

    @Test fun choosingSloveneStoresItAndTheAppSpeaksSlovene() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Invoking the action stores the choice at once: both the stored value and
        // LanguageManager.language read "sl" before anything is applied.
        RecreateAction(activity, 0, "sl").invoke()
        assertEquals("sl", LanguageManager.getLanguage(activity))
        assertEquals("sl", LanguageManager.language.value)
        applyStored(activity)
        assertTrue(LanguageManager.isSlovene(activity))
        assertEquals("sl", activity.resources.configuration.locales.get(0).language)
        // With Slovene applied, pick returns its second argument.
        assertEquals("Ni nastavljeno", LocalizedText.pick("Not set", "Ni nastavljeno"))
    }

    @Test fun choosingSystemAgainFollowsThePhone() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        RecreateAction(activity, 1, "sl").invoke()
        // "system" replaces the earlier "sl". The test then expects a non-Slovene result, which
        // holds as long as the test's default locale is not Slovene.
        RecreateAction(activity, 1, "system").invoke()
        applyStored(activity)
        assertFalse(LanguageManager.isSlovene(activity))
        assertEquals("Not set", LocalizedText.pick("Not set", "Ni nastavljeno"))
    }
}
