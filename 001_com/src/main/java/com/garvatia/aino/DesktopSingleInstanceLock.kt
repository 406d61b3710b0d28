/*
 * Keeps to one running instance per appId by holding an exclusive OS file lock on a file in the
 * per-user cache directory. tryAcquire picks that directory from the OS name and environment.
 * acquire then creates and opens the file, tries the lock without blocking and writes the current
 * process id into it. The returned object owns both the channel and the lock until close releases
 * them, ignoring any errors.
 */
package com.garvatia.aino

import java.io.Closeable
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardOpenOption

internal class DesktopSingleInstanceLock private constructor(
    private val channel: FileChannel,
    private val lock: FileLock,
) : Closeable {
    override fun close() {
        runCatching { lock.release() }
        runCatching { channel.close() }
    }

    companion object {
        private const val lockFileName = "aino.instance.lock"

        /**
         * Any exception, such as an unwritable directory, becomes null, just like a lock already
         * held elsewhere.
         */
        fun tryAcquire(appId: String): DesktopSingleInstanceLock? {
            return runCatching {
                acquire(cacheDirectory(appId).resolve(lockFileName))
            }.getOrNull()
        }

        private fun acquire(lockPath: Path): DesktopSingleInstanceLock? {
            Files.createDirectories(lockPath.parent)
            val channel = FileChannel.open(
                lockPath,
                StandardOpenOption.CREATE,
                StandardOpenOption.WRITE,
            )

            var fileLock: FileLock? = null
            return try {
                // tryLock returns null when another process holds the lock. The caught exception
                // covers a lock already held inside this same JVM.
                fileLock = try {
                    channel.tryLock()
                } catch (_: OverlappingFileLockException) {
                    null
                }

                val acquiredLock = fileLock ?: return null

                // A failed process-id write is ignored, and the lock is still kept.
                runCatching { writeProcessId(channel) }

                DesktopSingleInstanceLock(channel, acquiredLock)
            } catch (t: Throwable) {
                runCatching { fileLock?.release() }
                throw t
            } finally {
                // The channel stays open only while it holds the lock.
                if (fileLock == null) {
                    runCatching { channel.close() }
                }
            }
        }

        private fun cacheDirectory(appId: String): Path {
            val home = System.getProperty("user.home").orEmpty()
            val os = System.getProperty("os.name").lowercase()

            return when {
                // For example, LOCALAPPDATA set to C:\Data with appId "aino" gives
                // C:\Data\aino\Cache.
                os.contains("win") -> environmentPath("LOCALAPPDATA")?.resolve(appId)?.resolve("Cache")
                    ?: Paths.get(home, "AppData", "Local", appId, "Cache")

                os.contains("mac") -> Paths.get(home, "Library", "Caches", appId)

                else -> environmentPath("XDG_CACHE_HOME")?.resolve(appId)
                    ?: Paths.get(home, ".cache", appId)
            }
        }

        private fun environmentPath(name: String): Path? {
            val value = System.getenv(name)
            // Blank values count as unset, so the home-based fallback applies.
            return if (value.isNullOrBlank()) null else Paths.get(value)
        }

        private fun writeProcessId(channel: FileChannel) {
            // Truncating first means a shorter id leaves no stale digits behind, and force pushes
            // the bytes to storage.
            channel.truncate(0L)
            channel.position(0L)
            val processId = ProcessHandle.current().pid().toString().toByteArray(Charsets.UTF_8)
            channel.write(ByteBuffer.wrap(processId))
            channel.force(true)
        }
    }
}
