/*
 * Parses a virtual printer job back into monochrome raster pages by checking it against one fixed
 * command layout per thermal language. decode chooses the path from options.language. The Phomemo
 * path walks the transfer steps from PhomemoEncoder and groups adjacent raster blocks into pages.
 * Every other language runs a Cursor that moves forward through the bytes, where each parser reads
 * one page and any byte outside its layout stops decoding with an error. Bands are stacked with
 * join, and addPage counts every page against the page and pixel limits.
 */
package com.garvatia.aino.printing

import com.garvatia.aino.data.model.Language
import com.garvatia.aino.i18n.LocalizedException
import com.garvatia.aino.i18n.LocalizedStateException
import com.garvatia.aino.i18n.Strings
import com.garvatia.aino.i18n.TextKey
import kotlin.coroutines.coroutineContext
import kotlin.math.abs
import kotlinx.coroutines.ensureActive

object VirtualPrinterDecoder {
    /**
     * Upper bound on decoded pages; addPage rejects the page that would exceed it.
     */
    const val MAX_PAGES = 2_000
    /**
     * Sum of width times height over all pages, in dots, checked cumulatively by addPage.
     */
    private const val MAX_PIXELS = 40_000_000L

    /**
     * Returns at least one page or throws; checks the coroutine for cancellation before each step
     * or page so a long job can be abandoned.
     */
    suspend fun decode(bytes: ByteArray, options: ThermalOptions): List<MonochromeRaster> {
        options.validateDirect()
        // Accepts 1 byte up to 16 MiB (16,777,216 bytes).
        ensure(bytes.isNotEmpty() && bytes.size <= 16 * 1024 * 1024, TextKey.invalid_print_job) { "Invalid virtual print job size" }
        val pages = mutableListOf<MonochromeRaster>()
        var pixelTotal = 0L
        if (options.language == ThermalLanguage.PHOMEMO) {
            // Each step gives an offset and length into bytes; only steps that are exactly a
            // 4-byte GS v 0 0 header start a raster block.
            val steps = PhomemoEncoder.transferSteps(bytes, options)
            var bands = mutableListOf<MonochromeRaster>()
            var expectedOffset = -1
            // Steps are indexed so that the dimension and data steps after a header can be fetched
            // by position.
            steps.indices.forEach { index ->
                coroutineContext.ensureActive()
                val step = steps[index]
                if (step.length == 4 && bytes.matches(step.offset, 0x1D, 0x76, 0x30, 0)) {
                    val header = steps.getOrNull(index + 1) ?: fail("Missing raster dimensions")
                    val data = steps.getOrNull(index + 2) ?: fail("Missing raster data")
                    // The layout must be header at offset o, 4-byte dimensions at o+4 and data
                    // starting at o+8.
                    ensure(header.offset == step.offset + 4 && header.length == 4 && data.offset == header.offset + 4)
                    // A block continues the current page only if its header starts where the
                    // previous data ended. Example: previous data ends at 1000; a header at 1000
                    // adds a band, one at 1010 closes the page first.
                    if (bands.isNotEmpty() && step.offset != expectedOffset) {
                        pixelTotal = addPage(pixelTotal, pages, bands.join())
                        bands = mutableListOf()
                    }
                    val c = Cursor(bytes, header.offset)
                    // Width is given in bytes, so 48 becomes 384 dots; height is in rows.
                    bands += c.raster(c.word() * 8, c.word())
                    expectedOffset = c.offset
                    // The data step must end exactly where the raster read stopped.
                    ensure(expectedOffset == data.offset + data.length)
                }
            }
            // Flushes the last page, which has no following header to close it.
            if (bands.isNotEmpty()) pixelTotal = addPage(pixelTotal, pages, bands.join())
        } else {
            val cursor = Cursor(bytes)
            // Each iteration must consume one whole page; leftover bytes start another page or
            // fail.
            while (cursor.offset < bytes.size) {
                coroutineContext.ensureActive()
                val page = when (options.language) {
                    ThermalLanguage.ESC_POS_RASTER, ThermalLanguage.ESC_POS_GRAPHICS -> cursor.escPos(options)
                    ThermalLanguage.ESC_POS_COLUMN -> cursor.column(options)
                    ThermalLanguage.STAR_LINE -> cursor.star(options)
                    ThermalLanguage.ZPL -> cursor.zpl()
                    ThermalLanguage.TSPL -> cursor.tspl(options)
                    ThermalLanguage.CPCL -> cursor.cpcl(options)
                    ThermalLanguage.EPL -> cursor.epl(options)
                    // This arm only keeps the when exhaustive, since Phomemo jobs never reach this
                    // loop.
                    ThermalLanguage.PHOMEMO -> fail("Handled above")
                }
                ensure(page.width == options.widthDots) { "Raster width differs from the selected print head" }
                pixelTotal = addPage(pixelTotal, pages, page)
            }
        }
        ensure(pages.isNotEmpty(), TextKey.no_printable_pages) { "No printable raster pages" }
        return pages
    }

    /**
     * Joins all raster or graphics blocks of one ESC/POS page after the initialise and alignment
     * commands, then checks the feed and cut tail.
     */
    private fun Cursor.escPos(options: ThermalOptions): MonochromeRaster {
        expect(0x1B, 0x40, 0x1B, 0x61, 0)
        val pages = mutableListOf<MonochromeRaster>()
        if (options.language == ThermalLanguage.ESC_POS_RASTER) {
            while (has(0x1D, 0x76, 0x30, 0)) {
                expect(0x1D, 0x76, 0x30, 0)
                pages += raster(word() * 8, word())
            }
        } else {
            while (has(0x1D, 0x28, 0x4C)) {
                expect(0x1D, 0x28, 0x4C)
                val size = word()
                expect(0x30, 0x70, 0x30, 1, 1, 0x31)
                val width = word()
                val height = word()
                // Block size counts 10 parameter bytes plus the packed data. Example: 384 by 24
                // dots gives 10 + 48 × 24 = 1162.
                ensure(size.toLong() == 10 + ((width + 7) / 8).toLong() * height) { "Invalid graphics block size" }
                pages += raster(width, height)
                // Each graphics block must be followed by its print command before the next block.
                expect(0x1D, 0x28, 0x4C, 2, 0, 0x30, 0x32)
            }
        }
        finish(options)
        return pages.join()
    }

    /**
     * Reads 24-dot column bands, each followed by a line feed.
     */
    private fun Cursor.column(options: ThermalOptions): MonochromeRaster {
        expect(0x1B, 0x40, 0x1B, 0x33, 24)
        val bands = mutableListOf<MonochromeRaster>()
        while (has(0x1B, 0x2A, 0x21)) {
            expect(0x1B, 0x2A, 0x21)
            val width = word()
            // Width must be a multiple of 8 so each band packs into whole row bytes.
            ensure(width in 1..4096 && width % 8 == 0)
            val packed = take(width * 3)
            val row = width / 8
            val output = ByteArray(row * 24)
            // Transpose 24-dot vertical columns into a row-major raster
            repeat(width) { x -> repeat(24) { y ->
                val source = packed[x * 3 + y / 8].toInt()
                // Column x holds 3 bytes, top dot in the high bit of the first. Example: x = 9, y
                // = 10 reads packed[28] bit 0x20 and sets row 10, byte 1, bit 0x40.
                if (source and (0x80 ushr (y % 8)) != 0) output[y * row + x / 8] =
                    (output[y * row + x / 8].toInt() or (0x80 ushr (x % 8))).toByte()
            } }
            bands += MonochromeRaster(width, 24, output)
            expect(10)
        }
        // Trailing bytes are either the black-mark sequence or the usual feed and cut, never both.
        expect(0x1B, 0x32)
        if (options.woosimBlackMark) expect(0x1B, 0x7A, 0x1B, 0x79) else finish(options)
        return bands.join()
    }

    private fun Cursor.star(options: ThermalOptions): MonochromeRaster {
        expect(0x1B, 0x40)
        val bands = mutableListOf<MonochromeRaster>()
        while (has(0x1B, 0x1D, 0x53, 1)) {
            expect(0x1B, 0x1D, 0x53, 1)
            // Width is sent in bytes and converted to dots; the zero byte after height is
            // required.
            val width = word() * 8
            val height = word()
            expect(0)
            bands += raster(width, height)
        }
        // Feed is one line-feed byte per line, unlike finish, which uses a single counted command.
        repeat(options.feedLines) { expect(10) }
        if (options.cut) expect(0x1B, 0x64, 0x33)
        return bands.join()
    }

    private fun Cursor.zpl(): MonochromeRaster {
        text("^XA^PW")
        // number consumes the delimiter, so each next literal starts after it.
        val width = number('^')
        text("LL")
        val height = number('^')
        text("LH0,0^FO0,0^GFA,")
        val dataBytes = number(',')
        // The total byte count appears twice and both copies must agree.
        ensure(number(',') == dataBytes)
        val rowBytes = number(',')
        // Data must hold exactly rowBytes × height bytes, with rowBytes the width rounded up to
        // whole bytes.
        ensure(width in 1..4096 && height in 1..32767 && rowBytes == (width + 7) / 8 && dataBytes.toLong() == rowBytes.toLong() * height)
        val hex = take(dataBytes * 2)
        // Two hex characters form one byte, first character in the high nibble; either letter case
        // is accepted.
        val packed = ByteArray(dataBytes) { ((hex[it * 2].digit() shl 4) or hex[it * 2 + 1].digit()).toByte() }
        text("^FS^PQ1^XZ\r\n")
        return MonochromeRaster(width, height, packed)
    }

    private fun Cursor.tspl(options: ThermalOptions): MonochromeRaster {
        text("SIZE ${options.paperWidthMm} mm,")
        // The height is free text up to the space, parsed as a decimal millimetre value.
        val heightMm = until(' ').toDoubleOrNull() ?: fail("Invalid TSPL height")
        text("mm\r\nGAP ${options.gapMm} mm,0 mm\r\nDIRECTION 1\r\nREFERENCE 0,0\r\nCLS\r\nBITMAP 0,0,")
        val width = number(',').also { ensure(it in 1..512) { "Invalid TSPL raster stride" } } * 8
        val height = number(',')
        // Allow for floating-point rounding of the millimetre height
        ensure(heightMm.isFinite() && abs(heightMm * options.dpi / 25.4 - height) < 0.01) { "TSPL paper and bitmap heights differ" }
        text("0,")
        // Bitmap bytes are complemented so the stored raster uses the opposite bit sense from the
        // job.
        val page = raster(width, height, inverted = true)
        text("\r\nPRINT 1,1\r\n")
        return page
    }

    private fun Cursor.cpcl(options: ThermalOptions): MonochromeRaster {
        text("! 0 ${options.dpi} ${options.dpi} ")
        val height = number(' ')
        text("1\r\nPAGE-WIDTH ")
        val width = number('\r')
        text("\nCG ")
        // The CG parameters must repeat the byte width and the height given above.
        ensure(number(' ') == (width + 7) / 8 && number(' ') == height)
        text("0 0 ")
        val page = raster(width, height)
        // The FORM line is present only when a gap is configured.
        text("\r\n${if (options.gapMm > 0) "FORM\r\n" else ""}PRINT\r\n")
        return page
    }

    private fun Cursor.epl(options: ThermalOptions): MonochromeRaster {
        text("\nN\nq")
        val width = number('\n')
        text("Q")
        val height = number(',')
        // The gap is converted from millimetres to dots and truncated. Example: 3 mm at 203 dpi is
        // 23.97, so 23.
        ensure(number('\n') == (options.gapMm * options.dpi / 25.4).toInt())
        text("GW0,0,")
        ensure(number(',') == (width + 7) / 8 && number(',') == height)
        val page = raster(width, height, inverted = true); text("\nP1\n"); return page
    }

    /**
     * Feed and cut are each optional, matched in this fixed order.
     */
    private fun Cursor.finish(options: ThermalOptions) {
        if (options.feedLines > 0) expect(0x1B, 0x64, options.feedLines)
        if (options.cut) expect(0x1D, 0x56, 1)
    }

    /**
     * Stacks bands top to bottom; equal widths give equal row strides, so appending bytes keeps
     * rows aligned.
     */
    private fun List<MonochromeRaster>.join(): MonochromeRaster {
        ensure(isNotEmpty()) { "Empty raster page" }
        val width = first().width
        val totalHeight = sumOf { it.height.toLong() }
        // Combined height must stay within 32767 rows, the same limit a single raster has.
        ensure(totalHeight in 1L..32767L && all { it.width == width }) { "Invalid raster bands" }
        val bytes = ByteArray(sumOf { it.bytes.size })
        var offset = 0
        forEach { band -> band.bytes.copyInto(bytes, offset); offset += band.bytes.size }
        return MonochromeRaster(width, totalHeight.toInt(), bytes)
    }

    private fun ByteArray.matches(offset: Int, vararg values: Int): Boolean =
        offset >= 0 && offset.toLong() + values.size <= size && values.indices.all { (this[offset + it].toInt() and 0xFF) == values[it] }

    private fun addPage(total: Long, pages: MutableList<MonochromeRaster>, page: MonochromeRaster): Long {
        val next = total + page.width.toLong() * page.height
        // Checked before adding, so the page list never grows past MAX_PAGES.
        ensure(pages.size < MAX_PAGES && next <= MAX_PIXELS, TextKey.preview_too_large) { "Virtual preview is too large" }
        pages += page
        return next
    }

    /**
     * Any byte that is not a hex digit fails the whole job.
     */
    private fun Byte.digit(): Int = toInt().toChar().digitToIntOrNull(16) ?: fail("Invalid ZPL bitmap")

    // Throws a localized error, by default with the English text of the key as message
    private inline fun ensure(
        value: Boolean,
        key: TextKey = TextKey.invalid_print_data,
        message: () -> String = { Strings.text(key, Language.EN) },
    ) {
        if (!value) throw LocalizedException(key, emptyList(), message())
    }

    /**
     * Used where a parse cannot go on, including inside expressions through the Nothing return
     * type.
     */
    private fun fail(message: String): Nothing =
        throw LocalizedStateException(TextKey.invalid_print_data, emptyList(), message)

    /**
     * Reads forward only; every successful read advances offset past what it consumed.
     */
    private class Cursor(val bytes: ByteArray, var offset: Int = 0) {
        fun has(vararg values: Int) = bytes.matches(offset, *values)
        fun expect(vararg values: Int) {
            ensure(has(*values)) { "Unexpected virtual printer command at byte $offset" }
            offset += values.size
        }
        fun text(value: String) = value.indices.forEach { expect(value[it].code) }
        fun take(count: Int): ByteArray {
            ensure(count >= 0 && offset + count.toLong() <= bytes.size) { "Truncated virtual printer data" }
            return bytes.copyOfRange(offset, offset + count).also { offset += count }
        }
        // Little-endian: bytes 0x80, 0x01 give 384.
        fun word() = take(2).let { (it[0].toInt() and 0xFF) or ((it[1].toInt() and 0xFF) shl 8) }
        fun until(delimiter: Char): String {
            val start = offset
            // Scans at most 32 bytes so a missing delimiter cannot run through the whole job.
            while (offset < bytes.size && bytes[offset] != delimiter.code.toByte() && offset - start < 32) offset++
            ensure(offset - start in 1..31 && offset < bytes.size && bytes[offset] == delimiter.code.toByte()) { "Invalid command parameter" }
            return bytes.copyOfRange(start, offset).decodeToString().also { offset++ }
        }
        fun number(delimiter: Char): Int {
            val value = until(delimiter).toIntOrNull() ?: fail("Invalid numeric parameter")
            // Rejects signed negative text, which toIntOrNull would otherwise accept.
            ensure(value >= 0)
            return value
        }
        fun raster(width: Int, height: Int, inverted: Boolean = false): MonochromeRaster {
            ensure(width in 1..4096 && height in 1..32767)
            // take returns a copy, so inverting it never changes the input job.
            return MonochromeRaster(width, height, take((width + 7) / 8 * height).also { data ->
                if (inverted) data.indices.forEach { data[it] = data[it].toInt().inv().toByte() }
            })
        }
    }
}
