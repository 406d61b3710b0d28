/*
 * Turns a one-bit raster into bytes for the chosen thermal printer language. It first checks the
 * options, the model's height limit and that the raster width equals widthDots, all before any
 * byte is written. Phomemo jobs are handed to PhomemoEncoder. Every other language writes into one
 * ByteSink: ESC/POS and Star cut the image into row bands, each with its own header, and label
 * languages wrap the whole bitmap in text commands.
 */
package com.garvatia.aino.printing

import com.garvatia.aino.data.model.Language
import com.garvatia.aino.i18n.LocalizedException
import com.garvatia.aino.i18n.LocalizedStateException
import com.garvatia.aino.i18n.Strings
import com.garvatia.aino.i18n.TextKey

object ThermalEncoder {

    fun encode(image: MonochromeRaster, options: ThermalOptions): ByteArray {
        options.validateDirect()
        options.model?.validateHeight(image.height)
        // The thrown exception always carries the English text as its message, whatever language
        // the options name.
        if (image.width != options.widthDots) {
            val key = TextKey.invalid_print_data
            throw LocalizedException(key, emptyList(), Strings.text(key, Language.EN))
        }
        if (options.language == ThermalLanguage.PHOMEMO) return PhomemoEncoder.encode(image, options)

        val out = ByteSink()
        when (options.language) {
            // Never reached because of the early return above; the branch only lets the when cover
            // every enum value.
            ThermalLanguage.PHOMEMO -> throw LocalizedStateException(
                TextKey.invalid_print_data,
                emptyList(),
                "Handled by PhomemoEncoder",
            )
            ThermalLanguage.ESC_POS_RASTER,
            ThermalLanguage.ESC_POS_GRAPHICS -> {
                out.add(0x1B, 0x40, 0x1B, 0x61, 0)
                // Keeps each GS ( L block length within 16 bits.
                val chunk = if (options.language == ThermalLanguage.ESC_POS_GRAPHICS) {
                    (65_525 / image.stride).coerceAtMost(128)
                } else 128
                // For graphics, the chunk keeps 10 + stride × height at or below 65,535. Stride
                // 600 gives 65,525 / 600 = 109 rows, and 10 + 600 × 109 = 65,410. Stride 72 gives
                // 910, which is capped to 128.
                for (y in 0 until image.height step chunk) {
                    // The last band takes the remainder: height 300 with chunk 128 gives bands of
                    // 128, 128 and 44 rows.
                    val height = minOf(chunk, image.height - y)
                    if (options.language == ThermalLanguage.ESC_POS_RASTER) {
                        out.add(0x1D, 0x76, 0x30, 0)
                        out.word(image.stride)
                        out.word(height)
                    } else {
                        out.add(0x1D, 0x28, 0x4C)
                        out.word(10 + image.stride * height)
                        out.add(0x30, 0x70, 0x30, 0x01, 0x01, 0x31)
                        out.word(image.width)
                        out.word(height)
                    }
                    // Copies height rows starting at row y, because each row occupies stride bytes
                    // in image.bytes.
                    out.add(image.bytes, y * image.stride, height * image.stride)
                    // Graphics mode sends a second short GS ( L block after every band; raster
                    // mode sends none.
                    if (options.language == ThermalLanguage.ESC_POS_GRAPHICS) out.add(0x1D, 0x28, 0x4C, 2, 0, 0x30, 0x32)
                }
                finishEscPos(out, options)
            }

            ThermalLanguage.ESC_POS_COLUMN -> {
                // The 24 sent here matches the 24-row band step used below.
                out.add(0x1B, 0x40, 0x1B, 0x33, 24)
                for (y in 0 until image.height step 24) {
                    out.add(0x1B, 0x2A, 0x21)
                    out.word(image.width)
                    // Each column emits three bytes covering 24 rows top to bottom, with the upper
                    // row in the higher bit: bit 0 maps to 0x80 and bit 7 to 0x01.
                    for (x in 0 until image.width) {
                        for (byteIndex in 0..2) {
                            var value = 0
                            for (bit in 0..7) if (image.black(x, y + byteIndex * 8 + bit)) value = value or (0x80 ushr bit)
                            out.add(value)
                        }
                    }
                    out.add(0x0A)
                }
                out.add(0x1B, 0x32)
                // With woosimBlackMark, the usual feed and cut are replaced by a fixed two-command
                // tail.
                if (options.woosimBlackMark) out.add(0x1B, 'z'.code, 0x1B, 'y'.code) else finishEscPos(out, options)
            }

            ThermalLanguage.STAR_LINE -> {
                out.add(0x1B, 0x40)
                // Uses fixed 128-row bands and, unlike finishEscPos, feeds with one line break per
                // feed line.
                for (y in 0 until image.height step 128) {
                    val height = minOf(128, image.height - y)
                    out.add(0x1B, 0x1D, 0x53, 1)
                    out.word(image.stride)
                    out.word(height)
                    out.add(0)
                    out.add(image.bytes, y * image.stride, height * image.stride)
                }
                repeat(options.feedLines) { out.add(0x0A) }
                if (options.cut) out.add(0x1B, 0x64, 0x33)
            }

            ThermalLanguage.ZPL -> {
                // The byte count fills both size fields, and the stride gives the bytes per row.
                out.text("^XA^PW${image.width}^LL${image.height}^LH0,0^FO0,0^GFA,${image.bytes.size},${image.bytes.size},${image.stride},")
                out.hex(image.bytes)
                out.text("^FS^PQ1^XZ\r\n")
            }

            ThermalLanguage.TSPL -> {
                // Label length in millimetres from dots: 800 rows at 203 dpi gives 800 × 25.4 /
                // 203 ≈ 100.1 mm.
                val labelHeightMm = image.height * 25.4 / options.dpi
                out.text("SIZE ${options.paperWidthMm} mm,$labelHeightMm mm\r\nGAP ${options.gapMm} mm,0 mm\r\nDIRECTION 1\r\nREFERENCE 0,0\r\nCLS\r\nBITMAP 0,0,${image.stride},${image.height},0,")
                // TSPL and EPL write the bitmap through inverted, whereas CPCL below sends
                // image.bytes unchanged.
                out.inverted(image.bytes)
                out.text("\r\nPRINT 1,1\r\n")
            }

            ThermalLanguage.CPCL -> {
                out.text("! 0 ${options.dpi} ${options.dpi} ${image.height} 1\r\nPAGE-WIDTH ${image.width}\r\nCG ${image.stride} ${image.height} 0 0 ")
                out.add(image.bytes)
                // FORM is added only when gapMm is positive.
                out.text("\r\n${if (options.gapMm > 0) "FORM\r\n" else ""}PRINT\r\n")
            }

            ThermalLanguage.EPL -> {
                // The gap in dots is truncated: 3 mm at 203 dpi is 23.97, sent as 23.
                val gap = (options.gapMm * options.dpi / 25.4).toInt()
                out.text("\nN\nq${image.width}\nQ${image.height},${gap}\nGW0,0,${image.stride},${image.height},")
                out.inverted(image.bytes)
                out.text("\nP1\n")
            }
        }
        return out.result()
    }

    /**
     * The feed is skipped when feedLines is zero, and the cut is added only when cut is set; both
     * follow the image data.
     */
    private fun finishEscPos(out: ByteSink, options: ThermalOptions) {
        if (options.feedLines > 0) out.add(0x1B, 0x64, options.feedLines)
        if (options.cut) out.add(0x1D, 0x56, 1)
    }
}
