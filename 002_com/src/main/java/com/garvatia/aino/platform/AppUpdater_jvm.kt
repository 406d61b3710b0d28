/*
 * Downloads, verifies and stages a desktop update package for Windows or macOS, then hands the
 * final swap to a generated shell or PowerShell helper and exits so the helper can replace the
 * running installation. installAppUpdatePackage drives the flow. It locates the current
 * installation, fetches and checks a JSON manifest over HTTPS, and downloads the package. It then
 * validates and extracts the zip into a random temporary work directory, picks the staged app, and
 * checks free space. The Kotlin side and the helper coordinate only through marker files in that
 * work directory: the helper writes ready or failed, and Kotlin writes cancelled when it gives up.
 * The web-update functions at the end return empty or no-op values on this platform.
 */
package com.garvatia.aino.platform

import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.getString
import com.garvatia.aino.utils.localJson
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URLConnection
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import kotlin.coroutines.CoroutineContext
import kotlin.system.exitProcess
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * The manifest's schemaVersion must equal this exactly; validateManifest rejects any other value.
 */
private const val desktopUpdateManifestSchemaVersion = 1
/**
 * Sent as the User-Agent header on every HttpURLConnection set up by useInput.
 */
private const val updateUserAgent = "AinoDesktopUpdater/1.0"
/**
 * Bundle name looked for first under /Applications and ~/Applications when no bundle encloses the
 * running process.
 */
private const val macAppBundleName = "Aino.app"

/**
 * True only on WIN and MAC, the same two platforms installAppUpdatePackage accepts, so callers can
 * check this before offering an update.
 */
fun supportsInAppUpdatePackage(): Boolean {
    val currentPlatform = platform
    return currentPlatform == Platform.WIN || currentPlatform == Platform.MAC
}

/**
 * Either ends the process with exitProcess after the helper reports ready, or throws. Precondition
 * checks made before the try block throw their own exceptions unwrapped. Later failures are
 * wrapped in AppUpdateInstallException, except cancellation, which is rethrown as is.
 */
suspend fun installAppUpdatePackage(
    updateUrl: String,
    expectedBuildNumber: Int?,
    isPaused: suspend () -> Boolean,
    onProgress: suspend (com.garvatia.aino.platform.AppUpdateInstallProgress) -> Unit
) {
    val currentPlatform = platform
    if (currentPlatform != Platform.WIN && currentPlatform != Platform.MAC) {
        throw UnsupportedOperationException(
            getString(TextKey.desktop_updates_only)
        )
    }
    // The target is resolved before any network work, so a process not running from an installed
    // app image or bundle fails at once with installation_not_found.
    val installTarget = resolveInstallTarget(currentPlatform)
        ?: throw IllegalStateException(getString(TextKey.installation_not_found))
    // Progress callbacks run in the caller's context, but without its Job.
    val callbackContext = currentCoroutineContext().withoutJob()
    return withContext(Dispatchers.IO) {
        // Surrounding whitespace is trimmed first; a malformed URL throws URISyntaxException here,
        // before the https check.
        val manifestUri = URI(updateUrl.trim())
        require(manifestUri.isHttpUpdateUri()) {
            getString(TextKey.invalid_update_url)
        }
        val manifest = downloadManifest(manifestUri)
        validateManifest(manifest, currentPlatform)
        // Example: with current build 120 and expectedBuildNumber 125, only a manifest with
        // buildNumber 125 passes; with expectedBuildNumber null any build above 120 passes, and
        // 120 itself is refused.
        val currentBuild = AppVersionConfig.current().buildNumber
        require(
            manifest.buildNumber > currentBuild &&
                (expectedBuildNumber == null || manifest.buildNumber == expectedBuildNumber)
        ) { getString(TextKey.invalid_update_manifest) }
        val packageUri = manifestUri.resolve(manifest.packageUrl)
        require(packageUri.isHttpUpdateUri()) {
            getString(TextKey.invalid_update_url)
        }
        // A fresh random directory per attempt keeps the marker files and staged data of different
        // attempts apart; the helper deletes it after a successful swap.
        val workDirectory = File(
            System.getProperty("java.io.tmpdir"),
            "aino-update-${UUID.randomUUID()}"
        )
        workDirectory.mkdirs()
        val packageFile = File(workDirectory, "update.zip")
        val stagingDirectory = File(workDirectory, "staging").apply { mkdirs() }
        // Stays false until the helper has written ready; the finally block uses it to decide
        // whether to signal cancellation and clean up.
        var committed = false
        try {
            // This first space check covers only the download. validateUpdateArchive checks the
            // extracted size, and the install volume is checked further down.
            requireUpdateSpace(workDirectory, manifest.packageSizeBytes)

            // The manifest's hash and size go to downloadUpdatePackage, and its progress is
            // forwarded through emitProgress so the callbacks stay on the caller's dispatcher.
            downloadUpdatePackage(
                packageUri,
                packageFile,
                manifest.packageSha256,
                manifest.packageSizeBytes,
                isPaused,
                { progress -> emitProgress(callbackContext, onProgress, progress) }
            )
            emitProgress(callbackContext, onProgress, AppUpdateInstallProgress(AppUpdateInstallPhase.PREPARING))
            // Extraction starts only after the download has returned.
            extractUpdatePackage(packageFile, stagingDirectory, currentPlatform)
            val stagedSource = resolveStagedUpdateSource(
                stagingDirectory = stagingDirectory,
                manifest = manifest,
                platform = currentPlatform,
                installTarget = installTarget
            )
            // Bundle executables are marked executable before the helper copies them, because
            // extractZipSafely does not restore permission bits.
            if (currentPlatform == Platform.MAC) {
                ensureMacBundleExecutable(stagedSource)
            }
            // Space for the new copy is checked on the volume that holds the installation, because
            // the helper builds a .next copy beside the install root before swapping. Example: 300
            // MiB staged needs at least 364 MiB usable there, counting the 64 MiB reserve.
            val parentDirectory = installTarget.root.parentFile
            val stagedBytes = stagedSource.walkTopDown()
                .filter { it.isFile }
                .sumOf { it.length() }
            requireUpdateSpace(parentDirectory, stagedBytes)

            emitProgress(callbackContext, onProgress, AppUpdateInstallProgress(AppUpdateInstallPhase.INSTALLING))
            val command = createUpdaterCommand(
                platform = currentPlatform,
                workDirectory = workDirectory,
                stagedSource = stagedSource,
                installTarget = installTarget
            )
            // The helper's combined output is appended to ~/.aino/update.log, and that path
            // appears in the error message if the helper fails.
            val commandLog = File(System.getProperty("user.home"), ".aino/update.log")
            commandLog.parentFile.mkdirs()
            // The process is started but not awaited, because it must outlive this JVM; progress
            // is observed only through marker files.
            ProcessBuilder(command)
                .directory(workDirectory)
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(commandLog))
                .start()
            // The helper writes ready after copying the new version beside the installation and
            // before waiting for this process to exit; it writes failed on its error path.
            val readyFile = File(workDirectory, "ready")
            val failedFile = File(workDirectory, "failed")
            // Polls every 250 ms for up to 3 minutes. A failed marker or the deadline ends the
            // wait with update_helper_failed, and coroutine cancellation ends it through
            // ensureActive.
            val deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(3)
            while (!readyFile.isFile) {
                currentCoroutineContext().ensureActive()
                if (failedFile.isFile || System.nanoTime() >= deadline) {
                    throw IOException(
                        getString(TextKey.update_helper_failed, commandLog.absolutePath)
                    )
                }
                delay(250)
            }
            // Set before exiting so that the finally block does not write the cancelled marker,
            // which the helper checks before swapping.
            committed = true
            emitProgress(callbackContext, onProgress, AppUpdateInstallProgress(AppUpdateInstallPhase.RESTARTING))
            // The helper waits for this process ID to disappear before moving the old installation
            // aside, so exiting here lets the swap go ahead.
            exitProcess(0)
        } catch (error: Exception) {
            // Cancellation passes through unwrapped so coroutine cancellation keeps working; the
            // finally block still writes the cancelled marker.
            if (error is CancellationException) throw error
            // A fallback installer link is attached only when the manifest names one, the name
            // resolves against the manifest URI, and the result passes the same https check;
            // otherwise the exception carries null.
            val installer = manifest.installerFile
                ?.let { file -> runCatching { manifestUri.resolve(file) }.getOrNull() }
                ?.takeIf { it.isHttpUpdateUri() }
                ?.toString()
            throw AppUpdateInstallException(error.message, installer, error)
        } finally {
            // On failure or cancellation, the cancelled marker tells a helper that may already be
            // running to stop before it touches the installation, and the download and staged
            // files are removed. The work directory, script and log entries remain.
            if (!committed) {
                File(workDirectory, "cancelled").writeText("cancelled")
                packageFile.delete()
                stagingDirectory.deleteRecursively()
            }
        }
    }
}

/**
 * With the Job removed, merging this context in emitProgress keeps the IO block's current Job
 * instead of substituting the caller's.
 */
private fun CoroutineContext.withoutJob(): CoroutineContext = minusKey(Job)

/**
 * The body is read through useInputText, so an HTTP error status or a manifest over 64 Ki
 * characters throws before parsing. A leading byte-order mark is stripped, and any decoding error
 * becomes invalid_update_manifest, with the original error as its cause.
 */
private fun downloadManifest(manifestUri: URI): DesktopUpdateManifest {
    val text = manifestUri.toURL().openConnection().useInputText()
    return runCatching {
        localJson.decodeFromString(DesktopUpdateManifest.serializer(), text.removePrefix("\uFEFF"))
    }.getOrElse { error ->
        throw IllegalStateException(getString(TextKey.invalid_update_manifest), error)
    }
}

/**
 * Checks only the fields that can be judged on their own; the comparison with the running build
 * and the URL checks happen in installAppUpdatePackage.
 */
private fun validateManifest(
    manifest: DesktopUpdateManifest,
    platform: Platform
) {
    require(manifest.schemaVersion == desktopUpdateManifestSchemaVersion) {
        getString(TextKey.invalid_update_manifest)
    }
    // Compared case-insensitively with the enum name, so "win" or "Mac" are accepted for WIN and
    // MAC.
    require(manifest.platform.equals(platform.name, ignoreCase = true)) {
        getString(TextKey.update_platform_mismatch, manifest.platform, platform.name)
    }
    require(manifest.buildNumber > 0) {
        getString(TextKey.invalid_update_manifest)
    }
    require(manifest.packageUrl.isNotBlank()) {
        getString(TextKey.invalid_update_manifest)
    }
    // The trimmed hash must be exactly 64 hexadecimal characters, the length of a hex SHA-256
    // digest.
    require(manifest.packageSha256.trim().matches(Regex("[0-9a-fA-F]{64}"))) {
        getString(TextKey.invalid_update_manifest)
    }
    require(manifest.packageSizeBytes > 0) {
        getString(TextKey.invalid_update_manifest)
    }
}

/**
 * validateUpdateArchive always runs first, so its path and size checks apply even when ditto does
 * the extraction.
 */
private suspend fun extractUpdatePackage(
    packageFile: File,
    outputDirectory: File,
    platform: Platform
) {
    validateUpdateArchive(packageFile, outputDirectory)
    // ditto is used only on macOS and only when it exists at this path; otherwise the Kotlin
    // extractor runs.
    val dittoFile = File("/usr/bin/ditto")
    if (platform == Platform.MAC && dittoFile.isFile) {
        // `ditto -x -k` restores zip permissions and macOS metadata.
        runProcessAndRequireSuccess(
            command = listOf(
                dittoFile.absolutePath,
                "-x",
                "-k",
                packageFile.absolutePath,
                outputDirectory.absolutePath
            ),
            workingDirectory = outputDirectory
        )
    } else {
        extractZipSafely(packageFile, outputDirectory)
    }
}

/**
 * Returns the directory the helper copies over the installation: a Windows folder holding the
 * executable, app and runtime, or a macOS .app bundle. A non-blank manifest entryName takes
 * priority and is never combined with the search.
 */
internal fun resolveStagedUpdateSource(
    stagingDirectory: File,
    manifest: DesktopUpdateManifest,
    platform: Platform,
    installTarget: DesktopInstallTarget
): File {
    // Canonical paths are compared, so ".." segments or symlinks leading outside the staging
    // directory fail the startsWith checks.
    val root = stagingDirectory.canonicalFile.toPath()
    // A missing or blank entryName falls through to the search below; a present one must be valid,
    // or the package is rejected outright.
    manifest.entryName?.trim()?.takeIf { it.isNotEmpty() }?.let { recordedEntry ->
        val recordedSource = File(stagingDirectory, recordedEntry).canonicalFile
        require(recordedSource.toPath().startsWith(root) &&
            isValidStagedSource(platform, installTarget, recordedSource)
        ) { getString(TextKey.invalid_update_package) }
        return recordedSource
    }

    return when (platform) {
        // walkTopDown visits the staging directory itself at depth 0 and up to three levels below.
        // Example: staging/Aino/Aino.exe together with staging/Aino/app yields staging/Aino.
        Platform.WIN -> stagingDirectory.walkTopDown()
            .maxDepth(3)
            .firstOrNull {
                it.isDirectory &&
                    File(it, installTarget.executable.name).isFile &&
                    File(it, "app").isDirectory
            }
            ?: stagingDirectory.takeIf {
                File(it, installTarget.executable.name).isFile
            }
        // The first directory in walk order that ends in .app and has Contents/MacOS is chosen;
        // Info.plist is checked afterwards by isValidStagedSource.
        Platform.MAC -> stagingDirectory.walkTopDown()
            .maxDepth(3)
            .firstOrNull {
                it.isDirectory &&
                    it.name.endsWith(".app", ignoreCase = true) &&
                    File(it, "Contents/MacOS").isDirectory
            }
        else -> null
    }?.canonicalFile
        ?.takeIf { it.toPath().startsWith(root) && isValidStagedSource(platform, installTarget, it) }
        ?: throw IllegalStateException(
            getString(TextKey.invalid_update_package)
        )
}

/**
 * Used by both the entryName path and the search, so a candidate faces the same test either way;
 * every other platform yields false.
 */
private fun isValidStagedSource(
    platform: Platform,
    installTarget: DesktopInstallTarget,
    candidate: File
): Boolean = when (platform) {
    Platform.WIN -> File(candidate, installTarget.executable.name).isFile &&
        File(candidate, "app").isDirectory &&
        File(candidate, "runtime").isDirectory
    Platform.MAC -> candidate.isMacAppBundle() &&
        File(candidate, "Contents/Info.plist").isFile
    else -> false
}

/**
 * Returns null when the running process does not look like an installed app, which makes
 * installAppUpdatePackage fail with installation_not_found.
 */
private fun resolveInstallTarget(platform: Platform): DesktopInstallTarget? {
    val command = currentCommandFile()
    return when (platform) {
        Platform.WIN -> {
            // On Windows the running command must be an .exe file whose folder also holds app and
            // runtime subdirectories; that folder becomes the install root.
            if (command == null || !command.isFile || !command.extension.equals("exe", ignoreCase = true)) {
                return null
            }
            val appImageRoot = command.parentFile?.canonicalFile
                ?.takeIf { File(it, "app").isDirectory && File(it, "runtime").isDirectory }
                ?: return null
            DesktopInstallTarget(appImageRoot, command)
        }
        Platform.MAC -> {
            // Prefer the bundle that contains the running process, then an installed copy.
            val bundle = macInstallSearchAnchors()
                .flatMap { it.ancestors() }
                .firstOrNull { it.isMacAppBundle() }
                ?.canonicalFile
                ?: findInstalledMacAppBundle()
                ?: return null
            // Both paths are canonical, and the separator is appended to the prefix so that a
            // sibling such as Aino.app-old does not count as inside Aino.app.
            val bundlePath = bundle.canonicalPath
            val residentCommand = command?.takeIf {
                val commandPath = it.canonicalPath
                commandPath == bundlePath ||
                    commandPath.startsWith(
                        bundlePath + File.separator
                    )
            }
            // The reported command is used only if it lies inside the bundle;
            // otherwise the bundle's own executable is used.
            val executable = residentCommand
                ?: resolveMacBundleExecutable(bundle)
                ?: return null
            // On macOS the install root is the bundle directory itself.
            DesktopInstallTarget(bundle, executable.canonicalFile)
        }
        else -> null
    }
}

/**
 * Null when the OS reports no command, when it is blank, or when canonicalizing it fails.
 */
private fun currentCommandFile(): File? =
    ProcessHandle.current().info().command().orElse(null)
        ?.takeIf { it.isNotBlank() }
        ?.let { runCatching { File(it).canonicalFile }.getOrNull() }

/**
 * Starting points for the upward bundle search: the process command, java.home, the Compose
 * resources directory and the location this code was loaded from. Missing values and paths that
 * fail to canonicalize are dropped.
 */
private fun macInstallSearchAnchors(): Sequence<File> = sequenceOf(
    currentCommandFile(),
    System.getProperty("java.home")?.takeIf { it.isNotBlank() }?.let(::File),
    System.getProperty("compose.application.resources.dir")
        ?.takeIf { it.isNotBlank() }
        ?.let(::File),
    AppUpdateInstallProgress::class.java.protectionDomain
        ?.codeSource
        ?.location
        ?.toURI()
        ?.let(::File)
).filterNotNull().mapNotNull { anchor ->
    runCatching { anchor.canonicalFile }.getOrNull()
}

/**
 * Prefers a bundle with the exact expected name. Otherwise it takes any .app directly inside
 * either Applications folder whose Info.plist contains the bundle ID, in listFiles order.
 */
private fun findInstalledMacAppBundle(): File? {
    val roots = sequenceOf(
        File("/Applications"),
        System.getProperty("user.home")
            ?.takeIf { it.isNotBlank() }
            ?.let { File(it, "Applications") }
    ).filterNotNull()
    val direct = roots
        .map { File(it, macAppBundleName) }
        .firstOrNull { it.isMacAppBundle() }
        ?.canonicalFile
    if (direct != null) return direct
    return roots.flatMap { root -> root.listFiles()?.asSequence().orEmpty() }
        .firstOrNull { candidate ->
            candidate.isMacAppBundle() &&
                candidate.hasMacBundleIdentifier(macBundleId)
        }
        ?.canonicalFile
}

/**
 * Yields the file itself, then each parent, until parentFile is null at the filesystem root.
 */
private fun File.ancestors(): Sequence<File> =
    generateSequence(this) { it.parentFile }

/**
 * Checks only the directory shape; Info.plist is required separately where it matters.
 */
private fun File.isMacAppBundle(): Boolean =
    isDirectory &&
        name.endsWith(".app", ignoreCase = true) &&
        File(this, "Contents/MacOS").isDirectory

/**
 * ISO-8859-1 maps every byte to one character, so the substring search works on XML and binary
 * plists without parsing. It is a plain substring match, so the ID inside a longer string also
 * passes. Read errors count as no match.
 */
private fun File.hasMacBundleIdentifier(bundleId: String): Boolean {
    val plist = File(this, "Contents/Info.plist")
    return plist.isFile && runCatching {
        plist.readBytes()
            .toString(Charsets.ISO_8859_1)
            .contains(bundleId)
    }.getOrDefault(false)
}

/**
 * Prefers a file already marked executable, then the first regular file in Contents/MacOS; null
 * when that folder is missing or empty.
 */
private fun resolveMacBundleExecutable(bundle: File): File? =
    File(bundle, "Contents/MacOS")
        .listFiles()
        ?.firstOrNull { it.isFile && it.canExecute() }
        ?: File(bundle, "Contents/MacOS").listFiles()?.firstOrNull(File::isFile)

private fun createUpdaterCommand(
    platform: Platform,
    workDirectory: File,
    stagedSource: File,
    installTarget: DesktopInstallTarget
): List<String> = when (platform) {
    Platform.WIN -> createWindowsUpdaterCommand(workDirectory, stagedSource, installTarget)
    Platform.MAC -> createMacUpdaterCommand(workDirectory, stagedSource, installTarget)
    else -> throw UnsupportedOperationException(
        getString(TextKey.desktop_updates_only)
    )
}

/**
 * Writes the helper into the work directory, with the current PID and quoted paths baked in at
 * write time, and returns a /bin/sh command for it.
 */
internal fun createMacUpdaterCommand(
    workDirectory: File,
    stagedSource: File,
    installTarget: DesktopInstallTarget
): List<String> {
    // Under set -eu any failing test, including the cancelled-marker checks, exits the script and
    // triggers fail through the EXIT trap. The script copies the bundle to a .next sibling and
    // writes ready. It then allows up to 240 one-second polls for this process to exit before
    // swapping. The trap is cleared after open, so a later cleanup error cannot roll the new
    // version back.
    val script = File(workDirectory, "apply-update.sh")
    // The helper keeps a backup of the current app next to it and restores it on failure.
    script.writeText(
        """
        #!/bin/sh
        set -eu
        PID=${ProcessHandle.current().pid()}
        SOURCE=${shellSingleQuoted(stagedSource.absolutePath)}
        TARGET=${shellSingleQuoted(installTarget.root.absolutePath)}
        WORK_DIR=${shellSingleQuoted(workDirectory.absolutePath)}
        NEXT="${"$"}TARGET.next-${workDirectory.name}"
        BACKUP="${"$"}TARGET.previous-${workDirectory.name}"
        MOVED=0
        fail() {
          trap - EXIT HUP INT TERM
          touch "${"$"}WORK_DIR/failed"
          rm -rf "${"$"}NEXT"
          if [ "${"$"}MOVED" = 1 ] && [ -d "${"$"}BACKUP" ]; then
            rm -rf "${"$"}TARGET"
            mv "${"$"}BACKUP" "${"$"}TARGET"
            /usr/bin/open "${"$"}TARGET" || true
          fi
          exit 1
        }
        trap fail EXIT HUP INT TERM
        /usr/bin/ditto "${"$"}SOURCE" "${"$"}NEXT"
        chmod +x "${"$"}NEXT/Contents/MacOS/"* 2>/dev/null || true
        [ ! -e "${"$"}WORK_DIR/cancelled" ]
        touch "${"$"}WORK_DIR/ready"
        COUNT=0
        while kill -0 "${"$"}PID" 2>/dev/null; do
          [ ! -e "${"$"}WORK_DIR/cancelled" ]
          COUNT=${"$"}((COUNT + 1))
          [ "${"$"}COUNT" -lt 240 ]
          sleep 1
        done
        [ ! -e "${"$"}WORK_DIR/cancelled" ]
        mv "${"$"}TARGET" "${"$"}BACKUP"
        MOVED=1
        mv "${"$"}NEXT" "${"$"}TARGET"
        /usr/bin/open "${"$"}TARGET"
        trap - EXIT HUP INT TERM
        sleep 5
        rm -rf "${"$"}BACKUP" "${"$"}WORK_DIR" 2>/dev/null || true
        """.trimIndent()
    )
    // Running the script through /bin/sh means it needs no executable bit.
    return listOf("/bin/sh", script.absolutePath)
}

/**
 * ExecutionPolicy Bypass applies only to this invocation and lets the generated script run.
 */
internal fun createWindowsUpdaterCommand(
    workDirectory: File,
    stagedSource: File,
    installTarget: DesktopInstallTarget
): List<String> {
    // The script first probes write access to the install's parent with a throwaway folder. If
    // that fails without elevation, it relaunches itself with RunAs and this instance exits 0, so
    // the elevated copy writes the markers. It copies into a .next sibling, checks for the
    // executable, writes ready and waits up to 4 minutes for this process. Moves retry up to 20
    // times, 500 ms apart. Any error writes failed and rolls back.
    val script = File(workDirectory, "apply-update.ps1")
    // The UTF-8 BOM lets Windows PowerShell read the script as UTF-8.
    script.writeText(
        "\uFEFF" + """
        ${'$'}ErrorActionPreference = 'Stop'
        ${'$'}ProcessIdToWait = ${ProcessHandle.current().pid()}
        ${'$'}Source = ${powerShellSingleQuoted(stagedSource.absolutePath)}
        ${'$'}Install = ${powerShellSingleQuoted(installTarget.root.absolutePath)}
        ${'$'}ExecutableName = ${powerShellSingleQuoted(installTarget.executable.name)}
        ${'$'}WorkDir = ${powerShellSingleQuoted(workDirectory.absolutePath)}
        ${'$'}Next = "${"$"}Install.next-${workDirectory.name}"
        ${'$'}Backup = "${"$"}Install.previous-${workDirectory.name}"
        ${'$'}Moved = ${'$'}false
        function Assert-NotCancelled {
          if (Test-Path -LiteralPath (Join-Path ${'$'}WorkDir 'cancelled')) { throw 'Update cancelled' }
        }
        function Move-WithRetry([string]${'$'}From, [string]${'$'}To) {
          for (${'$'}attempt = 0; ${'$'}attempt -lt 20; ${'$'}attempt++) {
            try { Move-Item -LiteralPath ${'$'}From -Destination ${'$'}To -ErrorAction Stop; return }
            catch { if (${'$'}attempt -eq 19) { throw }; Start-Sleep -Milliseconds 500 }
          }
        }
        try {
          ${'$'}identity = [Security.Principal.WindowsIdentity]::GetCurrent()
          ${'$'}principal = [Security.Principal.WindowsPrincipal]::new(${'$'}identity)
          ${'$'}isAdmin = ${'$'}principal.IsInRole([Security.Principal.WindowsBuiltInRole]::Administrator)
          # Check the actual parent ACL, including custom installation directories.
          ${'$'}probe = Join-Path (Split-Path -Parent ${'$'}Install) ('.aino-write-' + [guid]::NewGuid())
          try { New-Item -ItemType Directory -Path ${'$'}probe | Out-Null; Remove-Item -LiteralPath ${'$'}probe }
          catch {
            if (${'$'}isAdmin) { throw }
            Start-Process -FilePath 'powershell.exe' -ArgumentList @('-NoProfile', '-NonInteractive', '-ExecutionPolicy', 'Bypass', '-File', "`"${'$'}PSCommandPath`"") -Verb RunAs
            exit 0
          }
          Assert-NotCancelled
          New-Item -ItemType Directory -Path ${'$'}Next | Out-Null
          Get-ChildItem -LiteralPath ${'$'}Source -Force | Copy-Item -Destination ${'$'}Next -Recurse -Force
          if (-not (Test-Path -LiteralPath (Join-Path ${'$'}Next ${'$'}ExecutableName))) { throw 'Incomplete update' }
          Assert-NotCancelled
          New-Item -ItemType File -Path (Join-Path ${'$'}WorkDir 'ready') | Out-Null
          ${'$'}deadline = [DateTime]::UtcNow.AddMinutes(4)
          while (Get-Process -Id ${'$'}ProcessIdToWait -ErrorAction SilentlyContinue) {
            Assert-NotCancelled
            if ([DateTime]::UtcNow -gt ${'$'}deadline) { throw 'Application did not exit' }
            Start-Sleep -Milliseconds 250
          }
          Assert-NotCancelled
          Move-WithRetry ${'$'}Install ${'$'}Backup
          ${'$'}Moved = ${'$'}true
          Move-WithRetry ${'$'}Next ${'$'}Install
          Start-Process -FilePath (Join-Path ${'$'}Install ${'$'}ExecutableName) -WorkingDirectory ${'$'}Install
          Start-Sleep -Seconds 5
          Remove-Item -LiteralPath ${'$'}Backup -Recurse -Force -ErrorAction SilentlyContinue
          Remove-Item -LiteralPath ${'$'}WorkDir -Recurse -Force -ErrorAction SilentlyContinue
        } catch {
          ${'$'}failure = ${'$'}_
          Set-Content -LiteralPath (Join-Path ${'$'}WorkDir 'failed') -Value ${'$'}failure
          Remove-Item -LiteralPath ${'$'}Next -Recurse -Force -ErrorAction SilentlyContinue
          if (${'$'}Moved -and (Test-Path -LiteralPath ${'$'}Backup)) {
            # Roll back even when a partially installed target already exists.
            if (Test-Path -LiteralPath ${'$'}Install) { Remove-Item -LiteralPath ${'$'}Install -Recurse -Force }
            Move-WithRetry ${'$'}Backup ${'$'}Install
            Start-Process -FilePath (Join-Path ${'$'}Install ${'$'}ExecutableName) -WorkingDirectory ${'$'}Install
          }
          throw ${'$'}failure
        }
        """.trimIndent()
    )
    return listOf(
        "powershell.exe",
        "-NoProfile",
        "-NonInteractive",
        "-ExecutionPolicy",
        "Bypass",
        "-File",
        script.absolutePath
    )
}

/**
 * setExecutable(true, false) grants execute permission to all users, not only the owner; non-files
 * are skipped, and a missing folder does nothing.
 */
private fun ensureMacBundleExecutable(appBundle: File) {
    File(appBundle, "Contents/MacOS").listFiles()?.forEach { executable ->
        if (executable.isFile) executable.setExecutable(true, false)
    }
}

/**
 * Requires the payload plus a 64 MiB reserve. Example: 100 MiB needed with 150 MiB usable fails,
 * since 150 < 164. A usable value of 0, which File returns when the path names no partition, skips
 * the check.
 */
private fun requireUpdateSpace(directory: File, bytes: Long) {
    val usable = directory.usableSpace
    val reserve = 64L * 1024L * 1024L
    if (usable > 0L && usable < bytes + reserve) {
        throw IOException(getString(TextKey.update_not_enough_space))
    }
}

/**
 * Reads the zip's entry list without extracting; backslashes are turned into slashes so
 * Windows-style names are checked as they would resolve.
 */
internal fun validateUpdateArchive(packageFile: File, outputDirectory: File) {
    val targetRoot = outputDirectory.canonicalFile.toPath()
    // Running total of declared uncompressed sizes. The limit test subtracts this total from 8 GiB
    // instead of adding the entry size to it, so huge sizes cannot overflow. Entries of unknown
    // size (-1) are rejected.
    var totalBytes = 0L
    ZipFile(packageFile).use { zip ->
        for (entry in zip.entries()) {
            val normalizedName = entry.name.replace('\\', '/')
            // Example: an entry named ../x resolves outside the staging root and rejects the whole
            // package.
            val entryPath = File(outputDirectory, normalizedName).canonicalFile.toPath()
            // Entries must stay inside the output directory and expand to at most 8 GiB in total.
            if (!entryPath.startsWith(targetRoot) || entry.size < 0 ||
                entry.size > 8L * 1024L * 1024L * 1024L - totalBytes
            ) {
                throw IOException(getString(TextKey.invalid_update_package))
            }
            totalBytes += entry.size
        }
    }
    // The expanded total, not the zip's own size, must fit in the staging directory.
    requireUpdateSpace(outputDirectory, totalBytes)
}

/**
 * Streams entries in archive order; each destination is canonicalized and must stay inside the
 * output directory, and cancellation is checked between entries.
 */
internal suspend fun extractZipSafely(packageFile: File, outputDirectory: File) {
    val targetRoot = outputDirectory.canonicalFile.toPath()
    ZipInputStream(packageFile.inputStream().buffered()).use { zip ->
        var entry = zip.nextEntry
        while (entry != null) {
            currentCoroutineContext().ensureActive()
            val destination = File(outputDirectory, entry.name)
            val resolved = destination.canonicalFile.toPath()
            if (!resolved.startsWith(targetRoot)) {
                throw IOException(
                    getString(TextKey.unsafe_update_path, entry.name)
                )
            }
            if (entry.isDirectory) {
                destination.mkdirs()
            } else {
                // Parent folders are created on demand, since an archive may omit directory
                // entries.
                destination.parentFile?.mkdirs()
                destination.outputStream().use(zip::copyTo)
            }
            zip.closeEntry()
            entry = zip.nextEntry
        }
    }
}

/**
 * Polls every 100 ms for up to 5 minutes; output goes to extract.log in the working directory's
 * parent, which for staging is the work directory.
 */
private suspend fun runProcessAndRequireSuccess(
    command: List<String>,
    workingDirectory: File
) {
    val output = File(workingDirectory.parentFile, "extract.log")
    val process = ProcessBuilder(command)
        .directory(workingDirectory)
        .redirectErrorStream(true)
        .redirectOutput(output)
        .start()
    try {
        val deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(5)
        while (process.isAlive) {
            currentCoroutineContext().ensureActive()
            if (System.nanoTime() >= deadline) {
                throw IOException(
                    getString(TextKey.update_failed_try_again)
                )
            }
            delay(100)
        }
        // A nonzero exit reports the command path and the first 4 KiB of its output, decoded as
        // UTF-8.
        if (process.exitValue() != 0) {
            val error = output.inputStream()
                .use { it.readNBytes(4 * 1024).toString(Charsets.UTF_8) }
            throw IOException(
                getString(
                    TextKey.update_command_failed,
                    command.first(), error
                )
            )
        }
    } finally {
        // Kills the process if the wait ended by timeout, cancellation or any other exception.
        if (process.isAlive) process.destroyForcibly()
    }
}

/**
 * Searched for as text in Info.plist by findInstalledMacAppBundle.
 */
private const val macBundleId = "com.garvatia.aino"

/**
 * The buffer holds one character more than the limit, so reading until it is full or the stream
 * ends tells a body of exactly 65,536 characters from a longer one: reaching offset 65,537 fails
 * the check below.
 */
private fun URLConnection.useInputText(): String = useInput { _, input ->
    BufferedReader(input.reader(Charsets.UTF_8), 8 * 1024).use { reader ->
        val buffer = CharArray(64 * 1024 + 1)
        var offset = 0
        while (offset < buffer.size) {
            val read = reader.read(buffer, offset, buffer.size - offset)
            if (read < 0) break
            offset += read
        }
        // Manifests larger than 64 KiB are rejected.
        require(offset <= 64 * 1024) {
            getString(TextKey.invalid_update_manifest)
        }
        String(buffer, 0, offset)
    }
}

/**
 * HTTP connections get GET, redirects, no caching and 30-second connect and read timeouts before
 * reading responseCode sends the request; other connection types go straight to the body.
 */
private fun <T> URLConnection.useInput(body: (URLConnection, InputStream) -> T): T {
    try {
        if (this is HttpURLConnection) {
            requestMethod = "GET"
            instanceFollowRedirects = true
            setRequestProperty("User-Agent", updateUserAgent)
            useCaches = false
            // Request the body without transport compression.
            setRequestProperty("Accept-Encoding", "identity")
            connectTimeout = 30_000
            readTimeout = 30_000
            val status = responseCode
            // Non-2xx statuses throw with up to 4 KiB of the error body; a missing error stream
            // gives an empty text.
            if (status !in 200..299) {
                val error = errorStream?.use { it.readNBytes(4 * 1024).toString(Charsets.UTF_8) }
                    .orEmpty()
                throw IOException(getString(TextKey.update_http_failed, status, error))
            }
        }
        // The callback runs while the stream is open; disconnect in finally runs on both success
        // and failure.
        return inputStream.use { body(this, it) }
    } finally {
        if (this is HttpURLConnection) disconnect()
    }
}

/**
 * Each apostrophe closes the quote, adds a double-quoted apostrophe and reopens it, e.g. it's
 * becomes 'it'"'"'s', so any path stays one literal shell word.
 */
private fun shellSingleQuoted(value: String): String =
    "'" + value.replace("'", "'\"'\"'") + "'"

/**
 * Inside PowerShell single quotes an apostrophe is doubled, e.g. it's becomes 'it''s'.
 */
private fun powerShellSingleQuoted(value: String): String =
    "'" + value.replace("'", "''") + "'"

/**
 * Only https URIs with a non-blank host and no user-info part pass; the scheme is compared
 * case-insensitively.
 */
private fun URI.isHttpUpdateUri(): Boolean {
    val normalizedScheme = scheme?.lowercase(Locale.ROOT)
    return normalizedScheme == "https" &&
        !host.isNullOrBlank() &&
        userInfo == null
}

/**
 * Web update hooks do nothing on this platform: the observer never fires and returns a no-op
 * unsubscribe, and the rest return Unit, an empty release string or false.
 */
fun observeWebAppUpdates(onAvailable: () -> Unit): () -> Unit = {}

suspend fun applyWebAppUpdate(expectedBuildNumber: Int) = Unit

fun currentWebAppRelease(): String = ""

fun supportsWebOfflineSettings(): Boolean = false

fun openWebOfflineSettings() {}

/**
 * Runs the callback on the installer caller's dispatcher while keeping the current Job, so the
 * callback is cancelled together with the install.
 */
private suspend fun emitProgress(
    callbackContext: CoroutineContext,
    onProgress: suspend (AppUpdateInstallProgress) -> Unit,
    progress: AppUpdateInstallProgress
) {
    withContext(callbackContext) { onProgress(progress) }
}
