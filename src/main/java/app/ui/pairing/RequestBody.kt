/*
 * Encodes a string into a request body, using the content type's declared charset or UTF-8.
 */
package app.ui.pairing

import java.nio.charset.Charset
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import app.ui.pairing.RequestBody
import app.ui.pairing.RequestBody.Companion.toRequestBody
import kotlin.text.Charsets

public fun String.toRequestBody(contentType: MediaType? = null): RequestBody {
  var charset: Charset = Charsets.UTF_8
  var finalContentType = contentType
  if (contentType != null) {
    val resolved = contentType.charset()
    if (resolved == null) {
      charset = Charsets.UTF_8
      // A type without a charset gets "; charset=utf-8" appended, so "text/plain" becomes
      // "text/plain; charset=utf-8".
      finalContentType = "$contentType; charset=utf-8".toMediaTypeOrNull()
    } else {
      charset = resolved
    }
  }
  val bytes = this.toByteArray(charset)
  return bytes.toRequestBody(contentType = finalContentType, 0, bytes.size)
}
