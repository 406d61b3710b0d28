/*
 * Runs a native notification helper as a separate process for one operation and returns the text
 * it writes back. The payload goes into input.json in a fresh temporary directory. On macOS the
 * helper is the executable inside an app bundle, and otherwise it is a PowerShell script; each is
 * given the operation, the input and output paths and the launcher. The helper's answer is read
 * from result.txt, and its console output is kept in helper.log for error messages. The finally
 * block kills any process still running, closes its streams and removes the temporary files,
 * whatever the outcome.
 */
package com.garvatia.aino.kmp.notifications

import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

object DesktopNotificationHelper {
    operator fun invoke(
        helper: Path,
        mac: Boolean,
        operation: String,
        payload: String,
        launcher: String,
        timeoutSeconds: Long = if (operation == "request") 120 else 30,
    ): String {
        val temporaryDirectory = Files.createTempDirectory("aino-notifications-")
        // It is declared outside the try so the finally block can clean up a process that started
        // before a later step failed.
        var process: Process? = null
        return try {
            val input = temporaryDirectory.resolve("input.json")
            val output = temporaryDirectory.resolve("result.txt")
            val debugLog = temporaryDirectory.resolve("helper.log")
            Files.writeString(input, payload)
            val builder = if (mac) {
                ProcessBuilder(
                    helper.resolve("Contents/MacOS/AinoNotifications").toString(),
                    operation,
                    input.toString(),
                    output.toString(),
                    launcher,
                )
            } else {
                ProcessBuilder(
                    "powershell.exe",
                    "-NoProfile",
                    "-NonInteractive",
                    "-WindowStyle",
                    "Hidden",
                    "-ExecutionPolicy",
                    "Bypass",
                    "-File",
                    helper.toString(),
                    "-Operation",
                    operation,
                    "-InputPath",
                    input.toString(),
                    "-OutputPath",
                    output.toString(),
                    "-Launcher",
                    launcher,
                    "-IconPath",
                    helper.resolveSibling("aino.png").toString(),
                )
            }
            if (mac) {
                // Keep the helper from inheriting the JVM's bundle identifier.
                builder.environment().remove("__CFBundleIdentifier")
            }
            process = builder
                .redirectErrorStream(true)
                .redirectOutput(debugLog.toFile())
                .start()
            // On timeout this throws while the process is still alive; the finally block then
            // kills it.
            check(process.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
                "Native notification helper timed out ($operation)"
            }
            val result = if (Files.exists(output)) {
                // A leading U+FEFF byte order mark is stripped before trimming.
                Files.readString(output).removePrefix("\uFEFF").trim()
            } else {
                "ERROR: missing response"
            }
            // A result starting with ERROR counts as failure even on exit 0. For example, exit 0
            // without result.txt gives "ERROR: missing response" and throws.
            check(process.exitValue() == 0 && !result.startsWith("ERROR")) {
                // Only the last 4,000 characters of the log are included.
                val diagnostics = Files.newBufferedReader(debugLog).use { it.readText() }.takeLast(4_000)
                "Native notification helper failed ($operation, exit ${process.exitValue()}): $result; $diagnostics"
            }
            result
        } finally {
            process?.let { started ->
                if (started.isAlive) {
                    // Descendants are killed before the parent, while they can still be reached
                    // through it.
                    started.descendants().use { children ->
                        children.forEach { it.destroyForcibly() }
                    }
                    started.destroyForcibly()
                    // Waits up to 5 seconds for the forced exit before closing the streams.
                    started.waitFor(5, TimeUnit.SECONDS)
                }
                started.inputStream.close()
                started.errorStream.close()
                started.outputStream.close()
            }
            // Every file in the temporary directory is deleted first, because the directory itself
            // must be empty before it can be removed.
            Files.list(temporaryDirectory).use { files ->
                files.forEach(Files::deleteIfExists)
            }
            Files.deleteIfExists(temporaryDirectory)
        }
    }
}
