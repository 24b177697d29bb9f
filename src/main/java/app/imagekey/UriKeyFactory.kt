package app.imagekey

import coil.key.Keyer
import coil.request.Options
import android.content.ContentResolver
import android.content.res.Configuration
import android.net.Uri

class UriKeyFactory : Keyer<Any> {
    // Resource URIs carry the night-mode bits so day and night variants get separate keys.
    override fun key(value: Any, options: Options): String = (value as Uri).run {
        // Only android.resource URIs get the suffix, so a night-mode resource key ends in "-32"
        // and a day-mode one in "-16".
        if (scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) {
            "$this-${options.context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK}"
        } else {
            "$this"
        }
    }
}
