/*
 * Turns a monochrome raster into a Phomemo print job, and splits such a job back into transfer
 * steps that each carry a pause and an optional reply. encode builds one page in a preallocated
 * array in this order: family-specific setup commands, ESC @ for narrow models, one or more GS v 0
 * raster blocks, then family-specific footer commands. transferSteps walks the same bytes using
 * the same setup and finish lists and checks each expected command byte for byte. Both rely on
 * those lists being identical for identical options, so a job must be split with the options it
 * was encoded with.
 */
package com.garvatia.aino.printing

import com.garvatia.aino.data.model.Language
import com.garvatia.aino.i18n.LocalizedException
import com.garvatia.aino.i18n.LocalizedStateException
import com.garvatia.aino.i18n.Strings
import com.garvatia.aino.i18n.TextKey
import kotlin.math.roundToInt

internal object PhomemoEncoder {
    /**
     * Rejects images whose width differs from options.widthDots. The raster width is then taken
     * from the model and paper width, so any difference becomes a left or right inset.
     */
    fun encode(image: MonochromeRaster, options: ThermalOptions): ByteArray {
        options.validate()
        if (!(options.language == ThermalLanguage.PHOMEMO && image.width == options.widthDots)) throw invalidPrintData()
        val model = requireNotNull(options.model)
        val width = model.rasterWidth(options.paperWidthMm)
        // D-series continuous paper gets blank rows appended as feed. For example, phomemoFeedDots
        // 20 gives 56 + 20 = 76 extra zero rows.
        val extraRows = when {
            model.phomemo?.family == PhomemoFamily.D_SERIES &&
                options.phomemoMedia == PhomemoMedia.CONTINUOUS &&
                options.phomemoFeedDots > 0 -> 56 + options.phomemoFeedDots
            else -> 0
        }
        val height = image.height + extraRows
        // The 0x7fff cap keeps the row count within the signed 16-bit range written into the
        // raster header.
        if (height !in 1..0x7fff) throw invalidPrintData()

        val stride = width / 8
        val setup = setup(options)
        val footer = finish(options)
        val rasters = if (model.narrow) byteArrayOf(0x1b, 0x40) else ByteArray(0)
        // M02 accepts at most 255 rows per raster block
        val slicing = if (model.phomemo?.family == PhomemoFamily.M02) 255 else height
        // Ceiling division. For example, an M02 page 600 rows high gives (600 + 254) / 255 = 3
        // blocks of 255, 255 and 90 rows. Every other family gets one block.
        val blocks = (height + slicing - 1) / slicing
        // Exact output length: each block adds an 8-byte header plus stride bytes per row. The
        // append calls and position jumps below fill it exactly.
        val size = setup.sumOf { it.bytes.size } +
            rasters.size +
            blocks * 8 +
            stride * height +
            footer.sumOf { it.bytes.size }
        if (size > 16 * 1024 * 1024) throw invalidPrintData()
        // The array starts zero-filled. Unwritten bits and the appended feed rows therefore print
        // blank, and the bit-by-bit path can OR pixels in.
        val output = ByteArray(size)
        var position = 0
        fun append(bytes: ByteArray) {
            bytes.copyInto(output, position)
            position += bytes.size
        }
        setup.forEach { append(it.bytes) }
        append(rasters)
        val totalInset = width - image.width
        // Right-aligned models get the whole gap on the left, while others are centred. For
        // example, a width of 384 and an image of 320 gives an inset of 64 or 32.
        val inset = if (model.phomemo?.rightAligned == true) totalInset else totalInset / 2
        var blockOriginY = 0
        while (blockOriginY < height) {
            val blockHeight = minOf(slicing, height - blockOriginY)
            // GS v 0 raster header: width in bytes and height in rows, little-endian
            append(byteArrayOf(0x1d, 0x76, 0x30, 0x00, stride.toByte(), (stride ushr 8).toByte(), blockHeight.toByte(), (blockHeight ushr 8).toByte()))
            // A byte-aligned inset allows whole image rows to be copied. Rows past image.height
            // are skipped, so feed rows stay zero.
            if (inset % 8 == 0) {
                val printedRows = minOf(blockHeight, image.height - blockOriginY)
                for (y in 0 until printedRows) {
                    val source = (blockOriginY + y) * image.stride
                    image.bytes.copyInto(output, position + y * stride + inset / 8, source, source + image.stride)
                }
            } else {
                // With an unaligned inset, each black pixel is set as an MSB-first bit at column x
                // + inset.
                for (y in 0 until blockHeight) for (x in 0 until image.width) {
                    if (image.black(x, blockOriginY + y)) {
                        val destination = position + y * stride + (x + inset) / 8
                        output[destination] = (output[destination].toInt() or (0x80 ushr ((x + inset) % 8))).toByte()
                    }
                }
            }
            // Neither copy path moves position, so the block's bitmap area is skipped here.
            position += stride * blockHeight
            blockOriginY += blockHeight
        }
        footer.forEach { append(it.bytes) }
        return output
    }

    /**
     * Splits an encoded job into steps of offset, length, pause and reply, checking it against the
     * commands encode would emit for these options. Several pages encoded with the same options
     * may be concatenated, up to 2,000 pages.
     */
    fun transferSteps(bytes: ByteArray, options: ThermalOptions): List<PhomemoTransferStep> {
        options.validate()
        if (!(bytes.isNotEmpty() && bytes.size <= 16 * 1024 * 1024)) throw invalidPrintData()
        val model = requireNotNull(options.model)
        val setup = setup(options)
        val footer = finish(options)
        val family = model.phomemo?.family
        val steps = mutableListOf<PhomemoTransferStep>()
        var offset = 0

        // Records a step only when the bytes at offset equal the expected command exactly.
        // Otherwise it throws, because the job was built for different options or another model.
        fun expect(expected: ByteArray, pause: Int = 0, reply: Boolean = false) {
            if (!(offset + expected.size <= bytes.size && expected.indices.all { bytes[offset + it] == expected[it] })) {
                throw LocalizedException(
                    TextKey.invalid_print_job,
                    emptyList(),
                    "Invalid Phomemo job; regenerate for the selected model",
                )
            }
            steps += PhomemoTransferStep(offset, expected.size, pause, if (reply) PhomemoReply.QUERY else null)
            offset += expected.size
        }

        // little-endian unsigned 16-bit value
        fun integer16(position: Int) = (bytes[position].toInt() and 0xff) or (bytes[position + 1].toInt() and 0xff shl 8)

        var page = 0
        while (offset < bytes.size) {
            // Bounds the loop on large inputs of repeated small pages.
            if (++page > 2_000) {
                throw LocalizedException(TextKey.print_limit_exceeded, emptyList(), "Too many Phomemo pages")
            }
            setup.forEach { expect(it.bytes, it.pause, it.reply) }
            if (model.narrow) expect(byteArrayOf(0x1b, 0x40))
            var totalRows = 0
            // Only M02 jobs may have several raster blocks per page. The next block is recognised
            // by its leading 0x1d byte, and every other family reads exactly one block.
            do {
                if (offset + 8 > bytes.size) {
                    throw LocalizedException(TextKey.invalid_print_data, emptyList(), "Truncated Phomemo raster header")
                }
                // Width and height are read ahead of the header check; the check above guarantees
                // all 8 header bytes exist.
                val stride = integer16(offset + 4)
                val rows = integer16(offset + 6)
                totalRows += rows
                // The row total is per page and mirrors encode's limits. The stride must match the
                // model's raster width exactly.
                if (!(
                        stride * 8 == model.rasterWidth(options.paperWidthMm) &&
                            rows in 1..0x7fff &&
                            totalRows <= 0x7fff &&
                            (family != PhomemoFamily.M02 || rows <= 255)
                        )
                ) {
                    throw LocalizedException(TextKey.invalid_print_data, emptyList(), "Invalid Phomemo raster dimensions")
                }
                expect(byteArrayOf(0x1d, 0x76, 0x30, 0x00))
                // The width and height bytes become their own step with no pause, directly after
                // the 4-byte command step.
                steps += PhomemoTransferStep(offset, 4, 0)
                offset += 4
                val raster = stride * rows
                if (offset + raster > bytes.size) {
                    throw LocalizedException(TextKey.invalid_print_data, emptyList(), "Truncated Phomemo bitmap")
                }
                // The bitmap is one step. On M02X it waits for a print-complete reply with pause
                // 500; narrow models pause 100 and all others 300.
                steps += PhomemoTransferStep(
                    offset,
                    raster,
                    if (family == PhomemoFamily.M02X) 500 else if (model.narrow) 100 else 300,
                    if (family == PhomemoFamily.M02X) PhomemoReply.PRINT_COMPLETE else null,
                )
                offset += raster
            } while (family == PhomemoFamily.M02 && offset < bytes.size && bytes[offset] == 0x1d.toByte())
            // The last footer command always pauses at least 500. M02X has no footer, so it adds
            // no steps.
            footer.forEachIndexed { index, command ->
                expect(
                    command.bytes,
                    if (index == footer.lastIndex) maxOf(command.pause, 500) else command.pause,
                )
            }
        }
        return steps
    }

    /**
     * Built with the English text so the exception's fallback message does not depend on the UI
     * language.
     */
    private fun invalidPrintData() = LocalizedException(
        TextKey.invalid_print_data,
        emptyList(),
        Strings.text(TextKey.invalid_print_data, Language.EN),
    )

    /**
     * Throws for families without Phomemo raster support. encode and transferSteps call this
     * before finish, so finish never reaches its else branch for such families.
     */
    private fun setup(options: ThermalOptions): List<Command> {
        val model = requireNotNull(options.model)
        // phomemoDensity indexes this table from 1. For example, density 1 selects 0x28 and
        // density 8 selects 0xc8.
        val density = intArrayOf(0x28, 0x3c, 0x50, 0x64, 0x78, 0x8c, 0xa0, 0xc8)[options.phomemoDensity - 1]
        val intensive = Command(0x1b, 0x37, 0x7, density, 0x2)
        return when (model.phomemo?.family) {
            PhomemoFamily.M_SERIES -> listOf(Command(0x1b, 0x40, pause = 100), intensive, Command(0x1d, 0x7c, options.phomemoDensity, pause = 50))
            PhomemoFamily.M02 -> listOf(Command(0x10, 0xff, 0xfe, 0x01, pause = 50), Command(0x1b, 0x40, pause = 100), intensive, Command(0x1f, 0x11, 0x02, 0x04))
            PhomemoFamily.M02X -> listOf(
                Command(0x1f, 0x11, 0x08, pause = 50, reply = true),
                Command(0x1f, 0x11, 0x37, 100, pause = 50),
                Command(0xaa, 0xab, 0xac, 0x02, pause = 50),
                Command(0x1f, 0x11, 0x0b, pause = 50),
                Command(0x1b, 0x40, pause = 0),
                Command(0x1f, 0x11, 0x02, 0x02, pause = 0),
            )
            // Derived values for density 8: round(8 * 15 / 8) = 15 and round(100 + 7 * 50 / 3) =
            // 217. Density 1 gives 2 and 100.
            PhomemoFamily.M04 -> listOf(
                Command(0x1f, 0x11, 0x02, (options.phomemoDensity * 15.0 / 8.0).roundToInt()),
                Command(0x1f, 0x11, 0x37, (100.0 + (options.phomemoDensity - 1) * 50.0 / 3.0).roundToInt()),
                Command(0x1f, 0x11, 0x0b),
                Command(0x1f, 0x11, 0x35, 0),
            )
            // The density byte is round(5 + d * 1.25): d = 1 gives 6, d = 2 gives 8 (7.5 rounds
            // up) and d = 8 gives 15.
            PhomemoFamily.M110 -> {
                val media = when (options.phomemoMedia) {
                    PhomemoMedia.GAP -> 10
                    PhomemoMedia.CONTINUOUS -> 11
                    PhomemoMedia.BLACK_MARK -> 38
                }
                listOf(
                    Command(0x1b, 0x4e, 0x0d, 0x05),
                    Command(0x1b, 0x4e, 0x04, (5.0 + options.phomemoDensity * 1.25).roundToInt()),
                    Command(0x1f, 0x11, media),
                )
            }
            PhomemoFamily.D_SERIES -> listOf(
                intensive,
                Command(0x1f, 0x11, if (options.phomemoMedia == PhomemoMedia.CONTINUOUS) 11 else 10),
            )
            PhomemoFamily.P12 -> listOf(
                Command(0x1f, 0x11, 0x38, reply = true),
                Command(
                    0x1f,
                    0x11,
                    0x11,
                    0x1f,
                    0x11,
                    0x12,
                    0x1f,
                    0x11,
                    0x09,
                    0x1f,
                    0x11,
                    0x13,
                    reply = true,
                ),
                Command(0x1f, 0x11, 0x09, reply = true),
                Command(0x1f, 0x11, 0x19, 0x1f, 0x11, 0x11, reply = true),
                Command(0x1f, 0x11, 0x19, reply = true),
                Command(0x1f, 0x11, 0x07, reply = true),
            )
            else -> throw LocalizedStateException(
                TextKey.unsupported_print_mode,
                emptyList(),
                "This model uses the system driver or TSPL",
            )
        }
    }

    /**
     * The footer order must match encode exactly, because transferSteps checks it byte for byte.
     */
    private fun finish(options: ThermalOptions): List<Command> = when (requireNotNull(options.model).phomemo?.family) {
        PhomemoFamily.M02X -> emptyList()
        PhomemoFamily.M110 -> listOf(Command(0x1f, 0xf0, 0x05, 0x00, 0x1f, 0xf0, 0x03, 0x00, pause = 500))
        PhomemoFamily.D_SERIES -> listOf(Command(0x1b, 0x64, 0x00, pause = 500))
        PhomemoFamily.P12 ->
            listOf(
                Command(0x1b, 0x64, 0x0d, pause = 50),
                Command(0x1b, 0x64, 0x0d, pause = 500),
            )
        // One command per 16 feed dots, rounded, with at least one. For example, 40 dots gives
        // round(2.5) = 3 and 0 dots gives 1.
        PhomemoFamily.M04 -> List(maxOf(1, (options.phomemoFeedDots / 16.0).roundToInt())) { Command(0x1b, 0x64, 0x02, pause = 50) }
        else -> listOf(Command(0x1b, 0x4a, options.phomemoFeedDots, pause = 800))
    }

    /**
     * Each value keeps only its low 8 bits. pause and reply go unchanged into the transfer step
     * built for this command.
     */
    private class Command(vararg values: Int, val pause: Int = 30, val reply: Boolean = false) {
        val bytes = ByteArray(values.size) { values[it].toByte() }
    }
}
