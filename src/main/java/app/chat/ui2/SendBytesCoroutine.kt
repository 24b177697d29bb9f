/*
 * Dispatches on kind to five unrelated jobs that share one two-argument shape. Kind 0 saves
 * received bytes into the public Downloads folder and reports the outcome in a Toast; every other
 * kind emits UI through the composer passed as p1. Kind 1 lists discovered endpoints with their
 * display names, kind 2 shows a button whose ClickCallback wraps a DiscoveryController, and kind 3
 * hands a text and an action to q0.u_2.b. Any other kind shows the Nearby status with one button
 * per connected endpoint. The meaning of first and second changes with kind and both are cast
 * where they are used, so a mismatched pair throws ClassCastException.
 */
package app.chat.ui2

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import home.HomeLambdas
import java.io.File
import l10n.Localization
import model.DiscoveredEndpoint
import nearby.ConnectionController
import nearby.DiscoveryController
import nearby.NearbyManager
import nearby.NearbyState
import nearby.RequesterIdRepository
import q0.V1_2
import q0.X_2
import q0.Z_2
import q0.c2_2
import q0.d2_2
import q0.u1_2
import status.StatusLambdas
import t0.U_2
import t0.o_2

class SendBytesCoroutine(
    @JvmField val first: Any?,
    @JvmField val kind: Int,
    @JvmField val second: Any?,
) : (Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            // p1 is the requested file name and p2 the content; first must be the NearbyManager
            // and second a Context. Every exception inside the try, including the
            // IllegalStateExceptions below, becomes Result.failure instead of escaping.
            0 -> {
                val fileName = p1 as String
                val bytes = p2 as ByteArray
                val k = first as NearbyManager
                val result: Result<String> = try {
                    // Each character other than letters, digits, dot, underscore, space and hyphen
                    // becomes an underscore, so slashes cannot reach the name. For example,
                    // "../a:b.txt" becomes ".._a_b.txt".
                    var sanitized = fileName.replace(Regex("[^a-zA-Z0-9._ -]"), "_")
                    // Spaces pass the filter, so blank here means empty or spaces only. A name
                    // such as "   " falls back to file_<millis>.bin.
                    if (sanitized.isBlank()) {
                        sanitized = "file_" + System.currentTimeMillis() + ".bin"
                    }
                    val mimeType = NearbyManager.mimeTypeOf(sanitized)
                    // API level 29 and above writes through MediaStore Downloads; older levels
                    // write a File in the public Downloads directory.
                    val i = Build.VERSION.SDK_INT
                    val context = k.appContext
                    val savedPath: String
                    if (i >= 29) {
                        val values = ContentValues()
                        values.put("_display_name", sanitized)
                        values.put("mime_type", mimeType)
                        // is_pending is set to 1 on insert and cleared to 0 only after the bytes
                        // are written. An exception between the two leaves the entry pending.
                        values.put("is_pending", 1)
                        val resolver = context.contentResolver
                        val insert = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
                            ?: throw IllegalStateException("Cannot create file in Downloads")
                        val openOutputStream = resolver.openOutputStream(insert)
                            ?: throw IllegalStateException("Cannot write to Downloads")
                        // use closes the stream even if write throws.
                        openOutputStream.use { it.write(bytes) }
                        values.clear()
                        values.put("is_pending", 0)
                        resolver.update(insert, values, null, null)
                        // The reported path is built from the sanitized name, not read back from
                        // the inserted entry.
                        savedPath = "Download/".plus(sanitized)
                    } else {
                        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        if (!dir.exists()) {
                            dir.mkdirs()
                        }
                        var out = File(dir, sanitized)
                        if (out.exists()) {
                            // On a name clash, the millisecond time is inserted before the last
                            // extension. photo.jpg becomes photo_<millis>.jpg, archive.tar.gz
                            // becomes archive.tar_<millis>.gz, and notes, which has no dot,
                            // becomes notes_<millis>.
                            val nameOnly = sanitized.substringBeforeLast('.', sanitized)
                            val ext = if (sanitized.contains('.')) ".".plus(sanitized.substringAfterLast('.', sanitized)) else ""
                            out = File(dir, nameOnly + "_" + System.currentTimeMillis() + ext)
                        }
                        // writeBytes replaces any content already in out.
                        out.writeBytes(bytes)
                        try {
                            MediaScannerConnection.scanFile(context, arrayOf(out.absolutePath), arrayOf(mimeType), null)
                        } catch (e: Exception) {
                            // Media scanning is optional; the file is already written.
                        }
                        savedPath = out.absolutePath
                    }
                    q6.c_2.a.e("Saved unencrypted to " + savedPath + " (" + bytes.size + " bytes)")
                    Result.success(savedPath)
                } catch (e: Exception) {
                    q6.c_2.a.d("saveFileUnencrypted", arrayOf<Any?>(), e)
                    Result.failure(e)
                }
                // A failure whose exception has a null message shows "Save failed: null", because
                // string concatenation renders null as that text.
                val message = if (result.isSuccess) {
                    "Saved to Downloads:\n" + result.getOrNull()
                } else {
                    "Save failed: " + result.exceptionOrNull()?.message
                }
                // The Toast is shown after both success and failure, using second as the Context.
                Toast.makeText(second as Context, message, Toast.LENGTH_LONG).show()
                return Unit
            }
            // first must be a U_2 holding a List<DiscoveredEndpoint>, and second must be the
            // RequesterIdRepository.
            1 -> {
                val composer = p1 as o_2
                // This uses the same low-two-bits check as the panel. For example, p2 = 2 skips
                // emission when composer.C() is true, while p2 = 1 always emits.
                if (((p2 as Number).toInt() and 3) == 2 && composer.C()) {
                    composer.Q()
                } else {
                    // Column node
                    val modifier = F0.n_2.K
                    val measurePolicy = c0.t_2.a(c0.l_2.c, F0.b_2.W, composer, 0)
                    val keyHash = composer.P
                    val localMap = composer.m()
                    val materialized = F0.a_2.d(modifier, composer)
                    val factory = e1.j.b
                    composer.Z()
                    if (composer.O) {
                        composer.l(factory)
                    } else {
                        composer.i0()
                    }
                    t0.d_2.T(e1.j.f, measurePolicy, composer)
                    t0.d_2.T(e1.j.e, localMap, composer)
                    val setHash = e1.j.g
                    if (composer.O || composer.L() != keyHash) {
                        A.t_2.p(keyHash, composer, keyHash, setHash)
                    }
                    t0.d_2.T(e1.j.d, materialized, composer)
                    composer.V(-300500757)
                    val discoveredEndpoints = (first as U_2).value as List<DiscoveredEndpoint>
                    val requesterIdRepo = second as RequesterIdRepository
                    // An empty list gives an empty column. For each endpoint the first line joins
                    // the display name and detail, so alias Kitchen with detail phone shows
                    // "Kitchen (phone)".
                    for (endpoint in discoveredEndpoints) {
                        val alias = requesterIdRepo.displayNameFor(endpoint.id)
                        V1_2.b(alias + " (" + endpoint.detail + ")", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                        composer.V(-300495811)
                        // The raw id appears on a second, styled line only when displayNameFor
                        // returned something other than the id; otherwise the endpoint shows a
                        // single line.
                        if (alias != endpoint.id) {
                            val style = (composer.k(d2_2.a) as c2_2).o
                            val color = (composer.k(Z_2.a) as X_2).s
                            V1_2.b(endpoint.id, null, color, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, style, composer, 0, 0, 65530)
                        }
                        composer.p(false)
                        // A spacer follows every endpoint, including the last one.
                        c0.d_2.a(androidx.compose.foundation.layout.c_2.d(modifier, 6), composer)
                    }
                    composer.p(false)
                    composer.p(true)
                }
                return Unit
            }
            2 -> {
                val composer = p1 as o_2
                // This is the same skip rule as kind 1 in inverted form: the body runs unless the
                // low two bits are 2 and C() is true.
                if (((p2 as Number).toInt() and 3) != 2 || !composer.C()) {
                    composer.V(1473010831)
                    val discovery = first as DiscoveryController
                    // Only discovery is checked, so the ClickCallback (kind 4) keeps the U_2 from
                    // second that it was built with until discovery changes or L() returns the
                    // empty marker.
                    val changed = composer.h(discovery)
                    var nextValue = composer.L()
                    if (changed || nextValue == t0.l_2.a) {
                        nextValue = ClickCallback(second as U_2, 4, discovery)
                        composer.f0(nextValue)
                    }
                    composer.p(false)
                    u1_2.g(nextValue as () -> Unit, null, false, null, null, null, null, null, null, HomeLambdas.actionButtonLabel, composer, 805306368, 510)
                } else {
                    composer.Q()
                }
                return Unit
            }
            3 -> {
                val composer = p1 as o_2
                if (((p2 as Number).toInt() and 3) != 2 || !composer.C()) {
                    // first is the text and second the click action. They are wrapped as
                    // TextContent kind 5 and ButtonContent kind 7 under fixed keys through
                    // B0.h_2.b, then passed to q0.u_2.b in that order.
                    val text = first as String
                    q0.u_2.b(
                        B0.h_2.b(193301840, TextContent(text, 5), composer), null,
                        B0.h_2.b(-1531540398, ButtonContent(second as () -> Unit, 7), composer), null,
                        0.0f, null, null, composer, 390, 250,
                    )
                } else {
                    composer.Q()
                }
                return Unit
            }
            else -> {
                // This branch is reached by every kind other than 0 to 3; first must be a U_2
                // holding a NearbyState, and second a ConnectionController.
                val composer = p1 as o_2
                if (((p2 as Number).toInt() and 3) != 2 || !composer.C()) {
                    // Column node
                    val modifier = F0.n_2.K
                    val measurePolicy = c0.t_2.a(c0.l_2.c, F0.b_2.W, composer, 0)
                    val keyHash = composer.P
                    val localMap = composer.m()
                    val materialized = F0.a_2.d(modifier, composer)
                    val factory = e1.j.b
                    composer.Z()
                    if (composer.O) {
                        composer.l(factory)
                    } else {
                        composer.i0()
                    }
                    t0.d_2.T(e1.j.f, measurePolicy, composer)
                    t0.d_2.T(e1.j.e, localMap, composer)
                    val setHash = e1.j.g
                    if (composer.O || composer.L() != keyHash) {
                        A.t_2.p(keyHash, composer, keyHash, setHash)
                    }
                    t0.d_2.T(e1.j.d, materialized, composer)
                    // Each label gives Localization.text an English text and an alternative one;
                    // the enabled flag is appended as true or false.
                    val enabledLabel = Localization.text("Nearby enabled:", "Bližina vključena:")
                    val stateHolder = first as U_2
                    V1_2.b(enabledLabel + " " + (stateHolder.value as NearbyState).enabled, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                    V1_2.b(Localization.text("Connected endpoints:", "Povezane točke:"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                    // stateHolder.value is read and cast again at each use, so the empty check and
                    // the loop each see the holder's value at that moment.
                    if ((stateHolder.value as NearbyState).connectedEndpoints.isEmpty()) {
                        // The two branches use different V keys, so the placeholder and the
                        // endpoint list form separate groups, each closed by its own p(false).
                        composer.V(966983107)
                        V1_2.b(Localization.text("  (none)", "  (ni)"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                        composer.p(false)
                    } else {
                        composer.V(967088662)
                        // Keys and values of connectedEndpoints are cast to String. Each entry
                        // gets its own row with the name above the id, for example "Tablet\nAB12",
                        // followed by a button.
                        for (entry in (stateHolder.value as NearbyState).connectedEndpoints.entries) {
                            val endpointId = entry.key as String
                            val endpointName = entry.value as String
                            // Row node for one endpoint
                            val fill = androidx.compose.foundation.layout.c_2.a
                            // Each row uses the fill modifier rather than the column's base
                            // modifier, and it is matched by the p(true) at the end of the loop
                            // body.
                            val rowPolicy = c0.U_2.a(c0.l_2.g, F0.b_2.T, composer, 6)
                            val rowHash = composer.P
                            val rowLocals = composer.m()
                            val rowModifier = F0.a_2.d(fill, composer)
                            val rowFactory = e1.j.b
                            composer.Z()
                            if (composer.O) {
                                composer.l(rowFactory)
                            } else {
                                composer.i0()
                            }
                            t0.d_2.T(e1.j.f, rowPolicy, composer)
                            t0.d_2.T(e1.j.e, rowLocals, composer)
                            val setRowHash = e1.j.g
                            if (composer.O || composer.L() != rowHash) {
                                A.t_2.p(rowHash, composer, rowHash, setRowHash)
                            }
                            t0.d_2.T(e1.j.d, rowModifier, composer)
                            V1_2.b(endpointName + "\n" + endpointId, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (composer.k(d2_2.a) as c2_2).l, composer, 0, 0, 65534)
                            composer.V(-973123163)
                            val controller = second as ConnectionController
                            // The callback (ClickCallback kind 10) is tied to both controller and
                            // endpointId, so each row's button carries its own endpoint id.
                            val changed2 = composer.h(controller) or composer.f(endpointId)
                            var nextValue2 = composer.L()
                            if (changed2 || nextValue2 == t0.l_2.a) {
                                nextValue2 = ClickCallback(controller, 10, endpointId)
                                composer.f0(nextValue2)
                            }
                            composer.p(false)
                            u1_2.g(nextValue2 as () -> Unit, null, false, null, null, null, null, null, null, StatusLambdas.endpointButtonLabel, composer, 805306368, 510)
                            composer.p(true)
                        }
                        composer.p(false)
                    }
                    // This p(true) pairs with the column's Z after either branch has run.
                    composer.p(true)
                } else {
                    composer.Q()
                }
                return Unit
            }
        }
    }
}
