/*
 * Provides the desktop JVM side of platform services: storage directories, Koin wiring, OS
 * detection, turning stored files into readable `java.io.File` objects, and opening, printing,
 * clipboard copying and zip extraction through AWT and kotlinx-io. Printing tries a native Java 2D
 * job first, using PDFBox for PDFs and an ImageIO-backed `Book` for images. Both go through
 * `printJobWithDialog`. If that returns false, printing falls back to the `Desktop` print action
 * and then to opening the file. Stored files without a usable temp file are first written into
 * `cacheDirectory`. Zip extraction writes entries flat into one directory and renames duplicate
 * names.
 */
package com.garvatia.aino.platform

import androidx.datastore.preferences.core.PreferenceDataStoreFactory

import com.garvatia.aino.data.model.Env
import com.garvatia.aino.data.model.Language
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.StoredFile
import com.garvatia.aino.extetion.div
import com.garvatia.aino.extetion.toPath
import com.garvatia.aino.i18n.Strings
import com.garvatia.aino.i18n.TextKey

import io.github.vinceglb.filekit.FileKit
import io.github.vinceglb.filekit.cacheDir
import io.github.vinceglb.filekit.filesDir
import io.github.vinceglb.filekit.path

import java.awt.Desktop
import java.awt.Toolkit
import java.awt.print.Book
import java.awt.print.PageFormat
import java.awt.print.Paper
import java.awt.print.PrinterJob
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.util.Locale
import java.util.logging.Level
import java.util.logging.Logger
import java.util.zip.ZipInputStream

import javax.imageio.ImageIO

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.io.buffered
import kotlinx.io.files.Path
import kotlinx.io.files.SystemFileSystem

import okio.Path.Companion.toPath as toOkioPath

import org.apache.pdfbox.Loader
import org.apache.pdfbox.printing.PDFPageable
import org.koin.dsl.module

/**
 * Both directories are resolved once, when this file's top-level properties are initialised, from
 * FileKit's cache and files directories.
 */
val cacheDirectory: Path = FileKit.cacheDir.path.toPath()
val persistentDirectory: Path = FileKit.filesDir.path.toPath()
val DIO: CoroutineDispatcher get() = Dispatchers.IO
// The JVM names keep these Kotlin names apart from the getters of getPlatform, cacheDirectory and
// desktopMainModule.
@get:JvmName("currentPlatform") val platform: Platform get() = getPlatform()
@JvmName("cacheDirectoryPath") fun getCacheDirectory(): Path = cacheDirectory
/**
 * Print failures are logged at WARNING, while failures to attach a single print service are logged
 * at FINE.
 */
private val desktopPrintLogger = Logger.getLogger("com.garvatia.aino.platform.print")

/**
 * `Helper` receives its constructor argument from Koin through `get()`.
 */
val desktopMainModule = module {
    single { Helper(get()) }
    single { MarketPayment() }
    // The data store is created once when the module is built and shared by the singleton below
    val dataStore = PreferenceDataStoreFactory.createWithPath(
        produceFile = { preferencesDataStorePath().toString().toOkioPath() }
    )
    single { PreferencesHelper(dataStore) }
}

@JvmName("desktopMainModuleOf") fun getDesktopMainModule() = desktopMainModule

/**
 * Matching is done on the lower-cased `os.name`, and order decides ties. For example, "Windows 11"
 * matches "win" first, and "Linux" matches "nux".
 */
private fun getCurrentOperatingSystem(): OperatingSystem {
    val operSys = System.getProperty("os.name").lowercase(Locale.ROOT)

    return when {
        operSys.contains("win") -> OperatingSystem.Windows
        operSys.contains("nix") || operSys.contains("nux") || operSys.contains("aix") -> {
            OperatingSystem.Linux
        }

        operSys.contains("mac") -> OperatingSystem.MacOS
        else -> OperatingSystem.Unknown
    }
}

/**
 * Files that neither exist on disk nor have bytes are dropped by `mapNotNull`, as are files whose
 * cache write failed, so the result can be shorter than the input.
 */
internal fun List<StoredFile>.toReadableFiles(): List<File> =
    mapNotNull { file ->
        readableFile(
            path = file.tempFile,
            fileName = file.fileName,
            byteArray = file.byteArray.toByteArray(),
        )
    }

internal fun readableFile(
    path: Path,
    fileName: String,
    byteArray: ByteArray,
): File? {
    // An existing regular file at the temp path is returned as-is, and the stored bytes are
    // ignored.
    File(path.toString()).takeIf { it.exists() && it.isFile }?.let { return it }
    if (byteArray.isEmpty()) return null

    // `sanitizeFileName` gets the temp path's own name, or "file", as its second argument. The
    // sink truncates an existing cache file of the same name.
    val targetPath = cacheDirectory / sanitizeFileName(fileName, path.fileNameOr("file"))
    // Any IO failure while creating the directory or writing yields null instead of an exception.
    return runCatching {
        SystemFileSystem.createDirectories(cacheDirectory)
        SystemFileSystem.sink(targetPath).buffered().use { sink -> sink.write(byteArray) }
        File(targetPath.toString()).takeIf { it.exists() && it.isFile }
    }.getOrNull()
}

/**
 * Returns null when AWT reports no desktop support, for example when headless, or when
 * `getDesktop` throws.
 */
internal fun desktopOrNull(): Desktop? {
    if (!Desktop.isDesktopSupported()) return null
    return runCatching { Desktop.getDesktop() }.getOrNull()
}

/**
 * True only means the file was handed to the system handler without an exception.
 */
internal fun openFile(file: File): Boolean {
    val desktop = desktopOrNull() ?: return false
    if (!desktop.isSupported(Desktop.Action.OPEN)) return false
    return runCatching {
        desktop.open(file)
        true
    }.getOrDefault(false)
}

/**
 * The file type is chosen by extension alone. Because `printJobWithDialog` returns true for a
 * cancelled dialog, the fallback runs only when native printing fails or cannot start.
 */
internal fun printFile(
    file: File,
    pageType: PageType,
    language: Language,
): Boolean = when {
    isPdfFile(file) ->
        printPdfFile(file) || printWithSystemFallback(file)

    isImageFile(file) ->
        printImageFiles(listOf(file), pageType, language) || printWithSystemFallback(file)

    else ->
        printWithSystemFallback(file)
}

private fun printPdfFile(file: File): Boolean {
    val result = runCatching {
        // The PDF document stays open until the job returns and is closed by `use`, even when
        // printing throws.
        Loader.loadPDF(file).use { document ->
            val job = PrinterJob.getPrinterJob().apply {
                jobName = file.printJobName()
                setPageable(PDFPageable(document))
            }
            printJobWithDialog(job)
        }
    }

    result.exceptionOrNull()?.let { error ->
        desktopPrintLogger.log(Level.WARNING, "Native PDF printing failed for ${file.name}", error)
    }
    return result.getOrDefault(false)
}

internal fun printImageFiles(
    files: List<File>,
    pageType: PageType,
    language: Language,
): Boolean {
    val result = runCatching {
        // `ImageIO.read` returns null for formats it cannot decode.
        val images = files.mapNotNull { file -> ImageIO.read(file) }
        // This `return` leaves `printImageFiles` itself, because `runCatching` is inline. One
        // unreadable image aborts the whole batch without logging. For example, 3 files with 1
        // unreadable give 2 != 3, so the result is false. An empty list also gives false.
        if (images.size != files.size || images.isEmpty()) return false

        val job = PrinterJob.getPrinterJob()
        // Every appended image page shares this single page format.
        val pageFormat = job.pageFormatFor(pageType)
        val book = Book()

        images.forEach { image ->
            book.append(ImagePrintable(image), pageFormat)
        }

        job.jobName = files.printJobName(language)
        job.setPageable(book)
        printJobWithDialog(job)
    }

    result.exceptionOrNull()?.let { error ->
        desktopPrintLogger.log(Level.WARNING, "Native image printing failed", error)
    }
    return result.getOrDefault(false)
}

/**
 * Returns false only when there is no print service or none can be attached. A cancelled dialog
 * and a completed print both return true. Exceptions from `print()` reach the callers'
 * `runCatching`.
 */
private fun printJobWithDialog(job: PrinterJob): Boolean {
    val services = PrinterJob.lookupPrintServices()
    if (services.isEmpty()) {
        desktopPrintLogger.warning("No Java 2D print service is available; using the system file handler")
        return false
    }

    if (job.printService == null) {
        // `any` stops at the first service that attaches without throwing.
        val selectedService = services.any { service ->
            runCatching { job.printService = service }
                .onFailure { error ->
                    desktopPrintLogger.log(
                        Level.FINE,
                        "Could not attach print service ${service.name}",
                        error,
                    )
                }
                .isSuccess
        }
        if (!selectedService) return false
    }

    // A cancelled dialog still counts as handled
    if (!job.printDialog()) return true
    job.print()
    return true
}

private fun PrinterJob.pageFormatFor(
    pageType: PageType,
): PageFormat {
    // The paper always gets portrait dimensions and the orientation carries the rotation. For
    // example, a size of 842×595 gives paper 595 wide and 842 high with LANDSCAPE. The imageable
    // area covers the whole sheet, so no margin is set, and `validatePage` may then adjust the
    // format to what the printer accepts.
    val (pageWidth, pageHeight) = pageType.printPageSizePoints()
    val width = minOf(pageWidth, pageHeight).toDouble()
    val height = maxOf(pageWidth, pageHeight).toDouble()

    return defaultPage().apply {
        orientation = if (pageWidth > pageHeight) {
            PageFormat.LANDSCAPE
        } else {
            PageFormat.PORTRAIT
        }

        paper = Paper().apply {
            setSize(width, height)
            setImageableArea(0.0, 0.0, width, height)
        }
    }.let { pageFormat -> validatePage(pageFormat) }
}

/**
 * Unlike `openFile`, this path requires the PRINT action, and its failures are logged.
 */
private fun printWithDesktop(file: File): Boolean {
    val desktop = desktopOrNull() ?: return false
    if (!desktop.isSupported(Desktop.Action.PRINT)) return false

    val result = runCatching {
        desktop.print(file)
        true
    }

    result.exceptionOrNull()?.let { error ->
        desktopPrintLogger.log(Level.WARNING, "System printing failed for ${file.name}", error)
    }
    return result.getOrDefault(false)
}

/**
 * True if either the system print action or opening the file succeeded.
 */
internal fun printWithSystemFallback(file: File): Boolean =
    printWithDesktop(file) || openFile(file)

private fun isPdfFile(file: File): Boolean = file.extension.equals("pdf", ignoreCase = true)

internal fun isImageFile(file: File): Boolean = isImageFileName(file.name)

/**
 * For example, "report.pdf" gives "report". ".pdf" has a blank base name, so the whole name ".pdf"
 * is used. "Aino" is used only when the name itself is blank.
 */
private fun File.printJobName(): String =
    nameWithoutExtension.takeIf { it.isNotBlank() } ?: name.ifBlank { "Aino" }

/**
 * More than one file gives the localised app name followed by the localised file count for `size`.
 */
fun List<File>.printJobName(language: Language): String = when (size) {
    0 -> "Aino"
    1 -> first().printJobName()
    else -> Strings.text(TextKey.app_name, language) + " (${Strings.text(TextKey.file_count, language, size)})"
}

/**
 * Any clipboard failure, such as an unavailable system clipboard, gives false. The null owner
 * means no callback is run when the contents are replaced.
 */
internal fun copyFilesToClipboard(files: List<File>): Boolean =
    runCatching {
        Toolkit.getDefaultToolkit().systemClipboard.setContents(
            FileListTransferable(files),
            null,
        )
        true
    }.getOrDefault(false)

fun getDocumentsPath(fileName: String): Path {
    val safeFileName = sanitizeFileName(fileName)
    return getTargetPath(Env.DOCUMENTS, safeFileName)
}

/**
 * Throws `IllegalStateException` when `user.home` is missing. Each call creates the "Aino" folder
 * if needed, but only returns the file path and does not create the file. Unknown platforms place
 * the "Aino" folder directly in the home directory.
 */
internal fun getTargetPath(
    env: Env,
    fileName: String,
): Path {
    val userHome = System.getProperty("user.home")
        ?: throw IllegalStateException("Cannot determine user home directory.")

    val separator = when (env) {
        Env.DOCUMENTS -> "Documents"
        Env.PICTURES -> "Pictures"
    }

    val documentsPath = when (getPlatform()) {
        Platform.WIN -> Path("$userHome\\$separator")
        Platform.MAC -> Path("$userHome/$separator")
        Platform.LINUX -> Path("$userHome/$separator")
        else -> Path(userHome)
    }

    val appFolder = documentsPath / "Aino"
    SystemFileSystem.createDirectories(appFolder)

    return appFolder / fileName
}

/**
 * `os.name` is read again on each call, because nothing is cached.
 */
fun getPlatform(): Platform {
    return when (getCurrentOperatingSystem()) {
        OperatingSystem.Windows -> Platform.WIN
        OperatingSystem.Linux -> Platform.LINUX
        OperatingSystem.MacOS -> Platform.MAC
        OperatingSystem.Unknown -> Platform.UNKNOW
    }
}

/**
 * Environment host names are consulted only when the local host lookup throws. A blank result is
 * replaced with the OS name followed by " Machine".
 */
fun getDeviceInfo(): String {
    val hostName = runCatching {
        InetAddress.getLocalHost().hostName
    }.getOrElse { System.getenv("COMPUTERNAME") ?: System.getenv("HOSTNAME") ?: "Desktop" }
    return hostName.takeIf { it.isNotBlank() } ?: (System.getProperty("os.name") ?: "Desktop OS") + " Machine"
}

fun refreshPage() {

}

/**
 * Returns null when extraction throws or when no non-blank file entries were found. Each entry is
 * fully buffered in memory before it is written.
 */
fun extractZipArchiveOrNull(
    data: ByteArray,
    outputDirectory: Path,
): List<StoredFile>? {
    return runCatching {
        SystemFileSystem.createDirectories(outputDirectory)
        val result = mutableListOf<StoredFile>()
        val uniqueNames = mutableSetOf<String>()

        ZipInputStream(ByteArrayInputStream(data)).use { zipStream ->
            var entry = zipStream.nextEntry
            while (entry != null) {
                if (!entry.isDirectory) {
                    // Only the last path segment is kept so entries cannot escape the output directory
                    val entryName = entry.name
                        .substringAfterLast('/')
                        .substringAfterLast('\\')
                        .trim()
                    // Directory entries and names that become blank after stripping their path
                    // segments are skipped.
                    if (entryName.isNotBlank()) {
                        val safeName = uniqueArchiveFileName(entryName, uniqueNames)
                        val bytes = ByteArrayOutputStream().use { output ->
                            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                            // `read` returns -1 at the end of the current entry, which ends the
                            // loop for that entry only.
                            while (true) {
                                val read = zipStream.read(buffer)
                                if (read <= 0) break
                                output.write(buffer, 0, read)
                            }
                            output.toByteArray()
                        }
                        val targetPath = outputDirectory / safeName
                        SystemFileSystem.sink(targetPath).buffered().use { sink ->
                            sink.write(bytes)
                        }
                        result += StoredFile(
                            tempFile = targetPath,
                            fileName = safeName,
                            byteArray = bytes.toList(),
                        )
                    }
                }
                // The current entry is closed before advancing, so the next read starts at the
                // following entry.
                zipStream.closeEntry()
                entry = zipStream.nextEntry
            }
        }
        result.takeIf { it.isNotEmpty() }
    }.getOrNull()
}

/**
 * Generated names are also recorded in `usedNames`. For example, a second "a.txt" becomes
 * "a_1.txt", a third becomes "a_2.txt", and a later real "a_1.txt" becomes "a_1_1.txt". "README"
 * becomes "README_1", and ".bashrc" becomes "_1.bashrc".
 */
private fun uniqueArchiveFileName(
    fileName: String,
    usedNames: MutableSet<String>,
): String {
    if (usedNames.add(fileName)) return fileName
    val name = fileName.substringBeforeLast('.', fileName)
    val extension = fileName.substringAfterLast('.', "")
    var index = 1
    while (true) {
        val candidate = if (extension.isBlank()) "${name}_$index" else "${name}_$index.$extension"
        if (usedNames.add(candidate)) return candidate
        index++
    }
}
