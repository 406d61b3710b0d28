/*
 * Shows app notifications on the desktop through a bundled native helper, which is an app bundle
 * on macOS and a PowerShell script elsewhere, found in the Compose resources directory. Each
 * public operation that calls the helper holds one mutex, so status, request, synchronize and
 * clear calls never overlap. Helper replies to permission operations are parsed as
 * NotificationPermission names. Any failure other than cancellation is logged and turned into
 * UNAVAILABLE.
 */
package com.garvatia.aino.kmp.notifications

import com.garvatia.aino.data.model.AppNotification
import com.garvatia.aino.data.model.WebPushRegistration
import java.awt.Desktop
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.logging.Level
import java.util.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

object NotificationPlatform {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val mutex = Mutex()
    /**
     * encodeDefaults makes default-valued fields appear in the payload sent to the helper.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    private val mac = System.getProperty("os.name").lowercase(Locale.ROOT).contains("mac")
    private val windows = System.getProperty("os.name").lowercase(Locale.ROOT).contains("win")
    private val logger = Logger.getLogger("AinoNotifications")

    /**
     * Read again on every access; null when the property is not set.
     */
    private val resources: Path?
        get() = System.getProperty("compose.application.resources.dir")?.let(Paths::get)

    private val launcher: String?
        get() = desktopNotificationLauncher(
            System.getProperty("jpackage.app-path"),
            System.getProperty("aino.notifications.launcher")
        )

    /**
     * Null when there is no resources directory or the expected file is absent, which makes invoke
     * answer UNAVAILABLE.
     */
    private fun helper(): Path? {
        val root = resources ?: return null
        val name = if (mac) "AinoNotifications.app" else "notifications.ps1"
        return root.resolve(name).takeIf(Files::exists)
    }

    // Runs the bundled native helper for the given operation and returns its textual reply.
    private suspend fun invoke(operation: String, payload: String = "[]"): String = withContext(Dispatchers.IO) {
        val command = helper() ?: return@withContext "UNAVAILABLE"
        if (!mac && !windows) return@withContext "UNAVAILABLE"
        // Reached only on Windows. The error becomes UNAVAILABLE in readPermission but propagates
        // out of synchronize and clear.
        if (!mac && launcher == null) {
            error("Windows notification launcher missing. Use the updated run.bat or an installed Aino application.")
        }
        DesktopNotificationHelper.invoke(command, mac, operation, payload, launcher.orEmpty())
    }

    private suspend fun readPermission(operation: String): NotificationPermission {
        return try {
            NotificationPermission.valueOf(invoke(operation))
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            logger.log(Level.WARNING, "Notification permission operation failed: $operation", error)
            NotificationPermission.UNAVAILABLE
        }
    }

    suspend fun permission(): NotificationPermission = mutex.withLock {
        readPermission("status")
    }

    fun requestPermission(onResult: (NotificationPermission) -> Unit) {
        scope.launch {
            val permission = mutex.withLock {
                readPermission("request")
            }
            // Called after the lock is released, on the Main dispatcher of the scope.
            onResult(permission)
        }
    }

    suspend fun synchronize(items: List<AppNotification>) {
        mutex.withLock {
            // Read items are filtered out, so only unread notifications are serialized. An empty
            // list is still sent as a JSON array.
            val payload = json.encodeToString(
                ListSerializer(AppNotification.serializer()),
                items.filterNot(AppNotification::read)
            )
            // Any reply other than OK, including UNAVAILABLE, throws IllegalStateException to the
            // caller.
            check(invoke("synchronize", payload) == "OK") { "Native notifications unavailable" }
        }
    }

    suspend fun clear() {
        // The helper's reply is ignored.
        mutex.withLock { invoke("clear") }
    }

    suspend fun webPushRegistration(publicKey: String, deviceId: String, accountScope: String): WebPushRegistration? {
        return null
    }

    fun openSettings() {
        scope.launch(Dispatchers.IO) {
            // The when has no else branch, so on other systems nothing is opened.
            when {
                mac -> ProcessBuilder(
                    "/usr/bin/open",
                    "x-apple.systempreferences:com.apple.Notifications-Settings.extension"
                ).start()
                windows -> Desktop.getDesktop().browse(URI("ms-settings:notifications"))
            }
        }
    }

    suspend fun needsPreciseTimingAccess(): Boolean = false

    fun requestPreciseTimingAccess() = openSettings()
}
