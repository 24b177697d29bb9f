package app.chat2

import android.content.Context

/** Onboarding state: set complete once the chat list holds a contact. */
class OnboardingStateStore(context: Context) {
    private val prefs = context.getSharedPreferences("onboarding", Context.MODE_PRIVATE)

    val isComplete: Boolean
        get() = prefs.getBoolean("complete", false)

    fun setComplete() {
        prefs.edit().putBoolean("complete", true).apply()
    }
}
