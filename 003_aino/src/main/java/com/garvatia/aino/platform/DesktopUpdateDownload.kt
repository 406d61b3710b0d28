/*
 * Downloads an update package into a local file over HTTP, resuming with Range requests after
 * pauses or transient failures, then verifies its length and SHA-256 before returning. A single
 * outer loop opens one connection per attempt and streams bytes until the expected size is
 * reached. Byte count, failure count and last reported percent are shared across attempts and read
 * by the local progress reporter. Verification starts only after the loop ends.
 */
package com.garvatia.aino.platform

import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.getString
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.security.MessageDigest
import kotlinx.coroutines.delay
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal suspend fun downloadUpdatePackage(
    packageUri: URI,
    targetFile: File,
    expectedSha256: String,
    expectedSizeBytes: Long,
    isPaused: suspend () -> Boolean,
    onProgress: suspend (AppUpdateInstallProgress) -> Unit,
    readTimeoutMillis: Int = 30_000,
    retryDelayMillis: Long = 1_000L
) {
    // A zero or negative size is rejected up front, so the download loop and percentage always
    // have a positive total.
    require(expectedSizeBytes > 0L)
    var bytesCopied = 0L
    var failureCount = 0
    var lastReportedPercent = -1

    // Reports download progress only when the percentage changes.
    suspend fun reportProgress() {
        val progress = AppUpdateInstallProgress(
            AppUpdateInstallPhase.DOWNLOADING,
            bytesCopied,
            expectedSizeBytes
        )
        if (progress.percent == lastReportedPercent) return
        // A null percent is stored as -1, so later reports compare against it like the initial
        // value.
        lastReportedPercent = progress.percent ?: -1
        onProgress(progress)
    }

    // Any stale file is removed so the first attempt writes from byte zero rather than appending
    // to old data.
    targetFile.delete()
    reportProgress()
    while (bytesCopied < expectedSizeBytes) {
        currentCoroutineContext().ensureActive()
        while (isPaused()) {
            delay(250)
        }
        val resumeStart = bytesCopied
        val connection = packageUri.toURL().openConnection() as HttpURLConnection
        try {
            connection.apply {
                connectTimeout = readTimeoutMillis
                readTimeout = readTimeoutMillis
                useCaches = false
                setRequestProperty("User-Agent", "AinoDesktopUpdater/1.0")
                setRequestProperty("Accept-Encoding", "identity")
                if (resumeStart > 0L) {
                    setRequestProperty("Range", "bytes=$resumeStart-")
                }
            }
            val responseCode = connection.responseCode
            // When resuming, a 200 means the server ignored the Range header and is sending the
            // whole file, and 416 means the range was refused, so either case restarts from zero.
            if (resumeStart > 0L &&
                (responseCode == HttpURLConnection.HTTP_OK || responseCode == 416)
            ) throw RestartDownload()
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                throw IOException(getString(TextKey.update_http_failed, responseCode, connection.responseMessage.orEmpty()))
            }
            if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
                // The partial response must continue exactly where the local file ends.
                val match = Regex("bytes (\\d+)-(\\d+)/(\\d+)").matchEntire(connection.getHeaderField("Content-Range").orEmpty())
                val range = match?.groupValues?.drop(1)?.map { it.toLongOrNull() }
                // The header must start at the local length, end before the total and match the
                // expected total. For example, resuming at 1000 of 5000 accepts "bytes
                // 1000-4999/5000".
                if (range == null || range[0] != resumeStart || range[2] != expectedSizeBytes || (range[1] ?: -1L) < resumeStart || range[1]!! >= expectedSizeBytes) throw RestartDownload()
            }
            // The file on disk must still be as long as the bytes counted, or appending would
            // misplace data.
            if (resumeStart > 0L && targetFile.length() != resumeStart) throw RestartDownload()
            connection.inputStream.use { input ->
                FileOutputStream(targetFile, resumeStart > 0L).buffered(65536).use { output ->
                    val buffer = ByteArray(65536)
                    while (bytesCopied < expectedSizeBytes) {
                        currentCoroutineContext().ensureActive()
                        if (isPaused()) throw PauseDownload()
                        // Reads are capped at the remaining bytes. With 100,000 expected and
                        // 65,536 copied, the next read asks for at most 34,464.
                        val nextSize = minOf(buffer.size.toLong(), expectedSizeBytes - bytesCopied).toInt()
                        val count = input.read(buffer, 0, nextSize)
                        if (count < 0) throw IOException(getString(TextKey.download_incomplete, bytesCopied, expectedSizeBytes))
                        if (count > 0) {
                            output.write(buffer, 0, count)
                            bytesCopied += count
                            reportProgress()
                        }
                    }
                }
            }
        } catch (paused: PauseDownload) {
            // A pause skips the failure count and the retry delay. The finally block still
            // disconnects, and the next pass resumes from the current byte count.
            continue
        } catch (error: IOException) {
            // Failures are never reset by later progress, so the fourth across the whole download
            // is rethrown.
            failureCount++
            if (failureCount >= 4) throw error
            if (error is RestartDownload) {
                targetFile.delete()
                bytesCopied = 0L
                lastReportedPercent = -1
            }
        } finally {
            connection.disconnect()
        }
        if (bytesCopied < expectedSizeBytes) {
            // The backoff grows with failures: 1000, 2000 and then 3000 ms with the default delay.
            delay(retryDelayMillis * failureCount.coerceAtLeast(1))
            reportProgress()
        }
    }
    onProgress(AppUpdateInstallProgress(AppUpdateInstallPhase.VERIFYING))
    if (targetFile.length() != expectedSizeBytes) {
        throw IOException(getString(TextKey.download_file_incomplete, targetFile.length(), expectedSizeBytes))
    }
    val digest = MessageDigest.getInstance("SHA-256")
    targetFile.inputStream().buffered().use { input ->
        val buffer = ByteArray(65536)
        while (true) {
            currentCoroutineContext().ensureActive()
            val count = input.read(buffer)
            if (count < 0) break
            digest.update(buffer, 0, count)
        }
    }
    // Each byte becomes two lowercase hex digits, giving 64 characters that are compared
    // case-insensitively against the trimmed expected hash.
    val actualSha256 = digest.digest().joinToString("") { "%02x".format(it.toInt() and 0xff) }
    if (!actualSha256.equals(expectedSha256.trim(), ignoreCase = true)) throw IOException(getString(TextKey.update_hash_mismatch))
}
