/*
 * Keeps byte payloads on disk, with the lowercase SHA-256 hex digest of the bytes as each file's
 * name and key. Both save and restore are synchronized on the instance and add keys to
 * referencedKeys, which guards those files from pruning. Save writes through a temp file,
 * refreshes the file's timestamp and may then prune. Restore returns bytes only when their digest
 * still equals the key. IO and security failures go to onFailure and yield null.
 */
package com.garvatia.aino.platform

import com.garvatia.aino.kmp.ui.component.FormStatePayloadStore
import java.io.File
import java.io.IOException
import java.security.MessageDigest

// Payloads are stored in files named after the SHA-256 hex digest of their content.
internal class FileFormStatePayloadStore(
    private val directory: File,
    private val onFailure: (Exception) -> Unit = {},
) : FormStatePayloadStore {
    private val referencedKeys = mutableSetOf<String>()
    private var lastPrunedAt = 0L

    @Synchronized
    override fun save(bytes: ByteArray): String? =
        try {
            checkDirectory()
            val key = bytes.digest()
            val target = File(directory, key)
            // Identical content already stored under the key skips the write, so saving the same
            // bytes twice reuses one file.
            if (!target.isFile || !target.readBytes().contentEquals(bytes)) {
                // The temp file sits in the same directory as the target; the finally delete only
                // clears a temp left behind when the write or rename failed.
                val pending = File.createTempFile("pending-", ".tmp", directory)
                try {
                    pending.outputStream().use { output ->
                        output.write(bytes)
                        output.fd.sync()
                    }
                    if (!pending.renameTo(target)) throw IOException("Cannot commit form state")
                } finally {
                    pending.delete()
                }
            }
            referencedKeys += key
            val now = System.currentTimeMillis()
            // Touching the timestamp makes pruning count age from last use rather than from
            // creation.
            target.setLastModified(now)
            pruneExpiredFiles(now)
            key
        } catch (failure: IOException) {
            onFailure(failure)
            null
        } catch (failure: SecurityException) {
            onFailure(failure)
            null
        }

    @Synchronized
    override fun restore(key: String): ByteArray? {
        // Only 64 lowercase hex characters pass, so a key cannot name a path outside the
        // directory.
        if (!KEY_PATTERN.matches(key)) return null
        return try {
            val file = File(directory, key)
            val bytes = file.readBytes()
            if (bytes.digest() != key) return null
            referencedKeys += key
            file.setLastModified(System.currentTimeMillis())
            bytes
        } catch (failure: IOException) {
            onFailure(failure)
            null
        } catch (failure: SecurityException) {
            onFailure(failure)
            null
        }
    }

    private fun checkDirectory() {
        if (!directory.isDirectory && !directory.mkdirs()) {
            throw IOException("Cannot create form state directory")
        }
    }

    // Runs at most once a day; removes unreferenced files untouched for more than 30 days.
    private fun pruneExpiredFiles(now: Long) {
        // lastPrunedAt starts at 0, so the first save in a process always prunes.
        if (now - lastPrunedAt < DAY_MILLIS) return
        lastPrunedAt = now
        directory.listFiles()?.forEach { file ->
            if (file.name !in referencedKeys && now - file.lastModified() > 30 * DAY_MILLIS) {
                file.delete()
            }
        }
    }

    private fun ByteArray.digest(): String =
        MessageDigest.getInstance("SHA-256")
            .digest(this)
            .joinToString(separator = "") { (it.toInt() and 0xff).toString(16).padStart(2, '0') }

    private companion object {
        const val DAY_MILLIS = 24L * 60 * 60 * 1_000
        val KEY_PATTERN = Regex("[0-9a-f]{64}")
    }
}
