/*
 * Downloads an update APK into the app cache, checks it against the SHA-256 given in
 * AppUpdateInfo, and hands the file to appUpdateRepository.cacheFile. Progress and status go into
 * SettingsViewModel's state: diagUploadBusy covers the whole run, uploadProgress holds the
 * fraction done, and advancedMode is set only after a verified download. The network and disk work
 * runs on Dispatchers.IO, and the status updates after it run only if that block returns normally.
 */
package app.chat2

import app.update.AppUpdateInfo
import app.logging.AppLogger
import app.network.Endpoints
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Downloads the update APK via HttpURLConnection. */
class UpdateDownloadCoroutine(
    private val viewModel: SettingsViewModel,
    private val updateInfo: AppUpdateInfo,
) {
    @Suppress("DEPRECATION")
    suspend operator fun invoke() {
        // State is reset first, so a success or error from an earlier run is not shown while this
        // one runs.
        viewModel.diagUploadBusy.value = true
        viewModel.advancedMode.value = false
        viewModel.uploadProgress.value = 0f
        viewModel.lastError.value = ""
        viewModel.lastMessage.value = "Downloading ${updateInfo.versionName}…"
        try {
            withContext(Dispatchers.IO) {
                // Receives progress, bytes per second, bytes done and total bytes
                val onProgress: (Float, Long, Long, Long) -> Unit = { progress, _, _, _ ->
                    viewModel.uploadProgress.value = progress
                }
                val updateManager = viewModel.appUpdateRepository
                @Suppress("DEPRECATION")
                val updatesDir = File(updateManager.context.cacheDir, "updates").apply { mkdirs() }
                val target = File(updatesDir, "OsmiSecureChat-${updateInfo.versionCode}.apk")
                // Any file left from an earlier attempt for the same versionCode is removed before
                // writing.
                if (target.exists()) target.delete()

                val conn = URL(Endpoints.url(updateInfo.apkUrl)).openConnection() as HttpURLConnection
                conn.connectTimeout = 20_000
                conn.readTimeout = 60_000
                conn.instanceFollowRedirects = true
                conn.requestMethod = "GET"
                try {
                    val code = conn.responseCode
                    if (code !in 200..299) {
                        throw IllegalStateException("APK HTTP $code")
                    }
                    @Suppress("DEPRECATION")
                    val total = conn.contentLengthLong.takeIf { it >= 0 } ?: 0L
                    var done = 0L
                    val t0 = System.nanoTime()
                    conn.inputStream.use { input ->
                        target.outputStream().use { output ->
                            val buf = ByteArray(65536)
                            while (true) {
                                val n = input.read(buf)
                                if (n <= 0) break
                                output.write(buf, 0, n)
                                done += n
                                val dt = (System.nanoTime() - t0).coerceAtLeast(1)
                                // This is the average rate since the start. For example, 1,000,000
                                // bytes after 500,000,000 ns gives 2,000,000 bytes per second.
                                val bps = done * 1_000_000_000L / dt
                                onProgress(if (total > 0) done.toFloat() / total else 0f, bps, done, total)
                            }
                        }
                    }
                    onProgress(1f, 0L, done, total)
                } finally {
                    // The connection is released even when a non-2xx code or a read error throws.
                    conn.disconnect()
                }

                val expectedSha = updateInfo.sha256
                // A blank expected checksum fails the download and deletes the file, so an
                // unverifiable APK is never cached.
                if (expectedSha.isBlank()) {
                    target.delete()
                    throw IllegalStateException("APK checksum missing")
                }
                val md = MessageDigest.getInstance("SHA-256")
                target.inputStream().use { input ->
                    val buf = ByteArray(65536)
                    while (true) {
                        val n = input.read(buf)
                        if (n > 0) md.update(buf, 0, n) else break
                    }
                }
                // Each digest byte becomes two lowercase hex digits, so the 32-byte hash gives 64
                // characters. The comparison ignores case and trims the expected value.
                val actual = md.digest().joinToString("") { "%02x".format(it) }
                if (!actual.equals(expectedSha.trim(), true)) {
                    target.delete()
                    throw IllegalStateException("APK checksum mismatch")
                }
                updateManager.cacheFile = target
                AppLogger.e("Update APK saved ${target.length()} bytes")
                target
            }
            viewModel.advancedMode.value = true
            viewModel.lastError.value = ""
            viewModel.lastMessage.value = "Download complete. Tap Install."
        } catch (e: Exception) {
            AppLogger.i("downloadUpdate", throwable = e)
            viewModel.advancedMode.value = false
            // When the exception has no message, its simple class name is shown instead.
            viewModel.lastMessage.value = "Download failed: ${e.message ?: e.javaClass.simpleName}"
        } finally {
            // The busy flag is cleared on success and on failure alike.
            viewModel.diagUploadBusy.value = false
        }
    }
}
