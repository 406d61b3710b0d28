/*
 * Turns a server print export, either a single JPEG or a ZIP of numbered JPEG pages, into
 * PrintImagePage objects in page order. Archive entries are gathered into a map keyed by page
 * number. Each page then goes through readJpeg to read its size, while a running pixel total is
 * checked against PrintImageLimits. readJpeg is shared with PrintImagePage.decode, so both paths
 * apply the same marker and ImageIO checks.
 */
package com.garvatia.aino.printing

import com.garvatia.aino.i18n.LocalizedException
import com.garvatia.aino.i18n.LocalizedStateException
import com.garvatia.aino.i18n.TextKey
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import javax.imageio.ImageReader
import javax.imageio.stream.MemoryCacheImageInputStream
import java.util.zip.ZipInputStream
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

suspend fun readPrintImageExport(payload: ByteArray): List<PrintImagePage> {
    // Payload size is checked before the format is sniffed; with BYTES at 32 MiB, a
    // 33,554,433-byte payload is rejected here.
    if (payload.isEmpty() || payload.size > PrintImageLimits.BYTES) {
        throw LocalizedException(TextKey.invalid_print_data, message = "Invalid image export size")
    }

    val pages = when {
        payload.hasPrefix(0xff, 0xd8, 0xff) -> listOf(payload)
        // ZIP local file header signature, so the payload is read as an archive of pages.
        payload.hasPrefix(0x50, 0x4b, 0x03, 0x04) -> {
            // Keyed and sorted by page number, so the order of entries inside the archive does not
            // matter.
            val pages = sortedMapOf<Int, ByteArray>()
            // Counts inflated bytes across all entries, so a small archive that expands past BYTES
            // still fails.
            var total = 0L
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            ZipInputStream(ByteArrayInputStream(payload)).use { zip ->
                while (true) {
                    currentCoroutineContext().ensureActive()
                    val entry = zip.nextEntry ?: break
                    // matchEntire rejects names with folders, leading zeros such as page-01.jpg,
                    // and other extensions; toIntOrNull gives null for digit runs too large for
                    // Int.
                    val page = imagePageName.matchEntire(entry.name)?.groupValues?.get(1)?.toIntOrNull()
                    // Any unexpected entry fails the whole archive instead of being skipped, and
                    // so does a repeated page number.
                    if (entry.isDirectory || page == null || page !in 1..PrintImageLimits.PAGES || pages.containsKey(page)) {
                        throw LocalizedStateException(TextKey.invalid_print_data, message = "Invalid image archive page")
                    }
                    val output = ByteArrayOutputStream()
                    while (true) {
                        currentCoroutineContext().ensureActive()
                        val read = zip.read(buffer)
                        if (read < 0) break
                        total += read
                        // Checked after each chunk, so reading stops within one buffer of crossing
                        // the limit.
                        if (total > PrintImageLimits.BYTES) {
                            throw LocalizedException(TextKey.print_limit_exceeded, message = "Image archive too large")
                        }
                        output.write(buffer, 0, read)
                    }
                    pages[page] = output.toByteArray()
                    zip.closeEntry()
                }
            }
            // Page numbers must be exactly 1..n: pages 1, 2 and 4 give keys [1, 2, 4] against [1,
            // 2, 3] and fail.
            if (pages.isEmpty() || pages.keys.toList() != (1..pages.size).toList()) {
                throw LocalizedStateException(TextKey.invalid_print_data, message = "Missing image archive pages")
            }
            pages.values.toList()
        }
        else -> throw LocalizedException(TextKey.invalid_print_data, message = "Expected a server JPEG or image ZIP export")
    }

    // The pixel total spans all pages and is a Long, so width times height cannot overflow Int.
    var pixels = 0L
    return pages.map { jpeg ->
        currentCoroutineContext().ensureActive()
        // Only the image size is read here; pixel decoding waits for PrintImagePage.decode.
        readJpeg(jpeg) { reader ->
            val width = reader.getWidth(0)
            val height = reader.getHeight(0)
            if (width <= 0 || height <= 0) {
                throw LocalizedException(TextKey.invalid_print_data, message = "Invalid image dimensions")
            }
            pixels += width.toLong() * height
            // Two 5000 by 4000 pages sum to exactly 40,000,000 and pass; any further page then
            // fails.
            if (pixels > PrintImageLimits.PIXELS) {
                throw LocalizedException(TextKey.print_limit_exceeded, message = "Source images too large")
            }
            PrintImagePage(jpeg, width, height)
        }
    }
}

private val imagePageName = Regex("""page-([1-9][0-9]*)\.jpg""")

/**
 * Masks each signed byte to 0..255 before comparing, since 0xff as a Byte is -1; an array shorter
 * than the prefix returns false.
 */
private fun ByteArray.hasPrefix(vararg expected: Int): Boolean =
    size >= expected.size && expected.indices.all { (this[it].toInt() and 0xff) == expected[it] }

/**
 * Checks the JPEG start and end markers, takes the first ImageIO reader for the bytes, and runs
 * block with that reader while the stream is open. The reader is disposed and the stream closed
 * afterwards, so block must finish all its reading before it returns.
 */
internal fun <T> readJpeg(bytes: ByteArray, block: (ImageReader) -> T): T {
    if (!bytes.hasPrefix(0xff, 0xd8, 0xff)) {
        throw LocalizedException(TextKey.invalid_print_data, message = "Expected JPEG page")
    }
    // A complete JPEG ends with the EOI marker FF D9.
    if (bytes.size < 4 || (bytes[bytes.lastIndex - 1].toInt() and 0xff) != 0xff || (bytes.last().toInt() and 0xff) != 0xd9) {
        throw LocalizedException(TextKey.invalid_print_data, message = "Truncated JPEG page")
    }
    return MemoryCacheImageInputStream(ByteArrayInputStream(bytes)).use { input ->
        val readers = ImageIO.getImageReaders(input)
        if (!readers.hasNext()) {
            throw LocalizedException(TextKey.invalid_print_data, message = "Invalid JPEG page")
        }
        val reader = readers.next()
        try {
            // The marker checks only look at bytes; this confirms that ImageIO also sees a JPEG.
            if (!reader.formatName.equals("JPEG", ignoreCase = true)) {
                throw LocalizedException(TextKey.invalid_print_data, message = "Expected JPEG page")
            }
            // Any decoder warning means the page is damaged.
            reader.addIIOReadWarningListener { _, warning ->
                throw LocalizedException(TextKey.invalid_print_data, message = "Invalid JPEG page: $warning")
            }
            // Input is set after the listener is added, so warnings raised while block reads the
            // header or pixels also throw.
            reader.setInput(input)
            block(reader)
        } finally {
            reader.dispose()
        }
    }
}
