/*
 * Passes a notification link from a new launch to the running app through a file in a per-user
 * directory. acceptArguments takes the first argument for which NotificationLinks.parse returns
 * non-null and stores it as activation.txt. poll claims that file by renaming it, reads and
 * deletes it, then passes the text to NotificationLinks.handle. Both sides must resolve the same
 * directory, and that directory depends on the OS name.
 */
package com.garvatia.aino.kmp.notifications

import java.awt.Desktop
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardCopyOption

object DesktopNotificationActivation {
    private fun directory(): Path {
        val operatingSystem = System.getProperty("os.name").lowercase()
        // Windows uses LOCALAPPDATA, falling back to the home directory. Every other OS name gets
        // the Library/Caches path.
        return if (operatingSystem.contains("win")) {
            val base = System.getenv("LOCALAPPDATA") ?: System.getProperty("user.home")
            Paths.get(base, "com.garvatia.aino", "Notifications")
        } else {
            Paths.get(System.getProperty("user.home"), "Library", "Caches", "com.garvatia.aino", "Notifications")
        }
    }

    fun acceptArguments(args: Array<String>) {
        // Only the first matching argument is kept. If none matches, nothing is written.
        val link = args.firstOrNull { NotificationLinks.parse(it) != null } ?: return
        val base = directory()
        Files.createDirectories(base)
        // Write to a temporary file first, then move it into place.
        val temporary = Files.createTempFile(base, "activation-", ".tmp")
        Files.writeString(temporary, link)
        // REPLACE_EXISTING means a link that was not yet polled is overwritten, so the newest
        // activation wins.
        Files.move(
            temporary,
            base.resolve("activation.txt"),
            StandardCopyOption.REPLACE_EXISTING,
        )
    }

    fun installMacHandler() {
        if (!Desktop.isDesktopSupported()) return
        val desktop = Desktop.getDesktop()
        if (!desktop.isSupported(Desktop.Action.APP_OPEN_URI)) return
        // URIs delivered to an already running app go through the same file and are picked up by
        // poll.
        desktop.setOpenURIHandler { event ->
            acceptArguments(arrayOf(event.uri.toString()))
        }
    }

    fun poll(): Boolean {
        val activation = directory().resolve("activation.txt")
        if (!Files.exists(activation)) return false
        // The result is true only when the move, read, delete and handle all finish without
        // throwing. Any exception is swallowed and reported as false.
        return runCatching {
            // Renaming first claims this activation, so an activation.txt written meanwhile is not
            // deleted along with it.
            val claimed = activation.resolveSibling("activation-polling.txt")
            Files.move(activation, claimed, StandardCopyOption.REPLACE_EXISTING)
            val link = Files.readString(claimed)
            Files.deleteIfExists(claimed)
            NotificationLinks.handle(link)
        }.isSuccess
    }
}
