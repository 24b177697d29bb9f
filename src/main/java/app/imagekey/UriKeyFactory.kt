package app.imagekey

import U2.b_2
import Y2.m_2
import android.content.ContentResolver
import android.content.res.Configuration
import android.net.Uri

class UriKeyFactory : b_2 {
    // Resource URIs carry the night-mode bits so day and night variants get separate keys.
    override fun a(value: Any, options: m_2): String = (value as Uri).run {
        // Only android.resource URIs get the suffix, so a night-mode resource key ends in "-32"
        // and a day-mode one in "-16".
        if (scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) {
            "$this-${options.a.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK}"
        } else {
            "$this"
        }
    }
}
