/*
 * Carries out desktop platform actions: copying text to the clipboard, opening web and Telegram
 * links in the browser, and opening, sharing, printing and saving files. The PDF methods take a
 * path plus bytes and reuse the same per-file steps as the list methods. The list methods first
 * reduce their input to readable files and return false when none remain. Printing also receives
 * the current language from the LanguageStore.
 */
package com.garvatia.aino.platform

import com.garvatia.aino.data.model.Env
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.StoredFile
import com.garvatia.aino.utils.LanguageStore
import java.awt.Desktop
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import java.io.File
import java.net.URI
import kotlinx.io.buffered
import kotlinx.io.readByteArray
import kotlinx.io.files.Path

class Helper(private val languageStore: LanguageStore) {

    fun shareText(text: String): TextShareResult {
        // Places the text on the system clipboard. Any failure, such as a missing clipboard, is
        // reported as FAILED.
        return runCatching {
            val selection = StringSelection(text)
            Toolkit.getDefaultToolkit().systemClipboard.setContents(selection, null)
        }.fold(onSuccess = { TextShareResult.COPIED }, onFailure = { TextShareResult.FAILED })
    }

    // The desktop app is never on a phone, so it starts at the dashboard graph.
    fun isMobileDevice(): Boolean = false

    fun openLink(link: String) {
        // Returns silently when the link is blank, no Desktop is available or browsing is
        // unsupported; a malformed URI or a browse error is swallowed, so callers get no signal.
        if (link.isBlank()) return

        val desktop = desktopOrNull() ?: return
        if (!desktop.isSupported(Desktop.Action.BROWSE)) return

        runCatching {
            desktop.browse(URI(link))
        }
    }

    fun openTelegramChat(username: String) {
        val normalizedUsername = username.trim().removePrefix("@")
        if (normalizedUsername.isBlank()) return
        openLink("https://t.me/$normalizedUsername")
    }

    fun openPdf(path: Path, byteArray: ByteArray): Boolean {
        val file = readableFile(path, path.fileNameOr("document.pdf"), byteArray) ?: return false
        return openFile(file)
    }

    fun openFiles(files: List<StoredFile>): Boolean {
        val readableFiles = files.toReadableFiles()
        if (readableFiles.isEmpty()) return false

        // all stops at the first file that fails to open, leaving the rest unopened.
        return readableFiles.all { openFile(it) }
    }

    fun sharePdf(path: Path, byteArray: ByteArray): Boolean {
        // Wraps the bytes as a single StoredFile so that PDF sharing reuses the clipboard path of
        // shareFiles.
        return shareFiles(listOf(StoredFile(path, path.fileNameOr("document.pdf"), byteArray.toList())))
    }

    fun shareFiles(files: List<StoredFile>): Boolean {
        val readableFiles = files.toReadableFiles()
        if (readableFiles.isEmpty()) return false

        return copyFilesToClipboard(readableFiles)
    }

    fun printPdf(path: Path, byteArray: ByteArray, pageType: PageType): Boolean {
        val file = readableFile(path, path.fileNameOr("document.pdf"), byteArray) ?: return false
        return printFile(file, pageType, languageStore.current)
    }

    fun printFiles(files: List<StoredFile>, pageType: PageType): Boolean {
        val readableFiles = files.toReadableFiles()
        if (readableFiles.isEmpty()) return false

        // A list made only of images goes to the batch image printer first; if that fails, each
        // image is retried with the system fallback, stopping at the first failure. A single
        // non-image sends every file through printFile instead.
        if (readableFiles.all { isImageFile(it) }) {
            if (!printImageFiles(readableFiles, pageType, languageStore.current)) {
                val fallbackPrinted = readableFiles.all { printWithSystemFallback(it) }
                if (!fallbackPrinted) return false
            }
            return true
        }

        return readableFiles.all { printFile(it, pageType, languageStore.current) }
    }

    fun saveFile(path: Path, fileName: String, byteArray: ByteArray, env: Env): Boolean {
        val sourceFile = File(path.toString())
        // Fails early only when there is neither a file at path nor any bytes to write.
        if (!sourceFile.exists() && byteArray.isEmpty()) return false

        val fileName = sanitizeFileName(fileName, path.fileNameOr("file"))

        val targetPath = getTargetPath(env, fileName)

        return runCatching {
            // An existing source file takes precedence over byteArray; any I/O exception,
            // including on the target, yields false.
            kotlinx.io.files.SystemFileSystem.sink(targetPath).buffered().use { sink ->
                if (sourceFile.exists()) {
                    kotlinx.io.files.SystemFileSystem.source(path).buffered().use { source ->
                        sink.write(source.readByteArray())
                    }
                } else {
                    sink.write(byteArray)
                }
            }
            true
        }.getOrDefault(false)
    }
}
