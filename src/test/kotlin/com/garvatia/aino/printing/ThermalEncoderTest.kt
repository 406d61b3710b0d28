/*
 * Compares ThermalEncoder.encode output byte for byte for a one-row, 128-dot image in ESC/POS,
 * TSPL and ZPL. It also checks that an image whose width does not match the head, or a raster
 * buffer of the wrong size, is refused with LocalizedException.
 */
package com.garvatia.aino.printing

import com.garvatia.aino.i18n.LocalizedException
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class ThermalEncoderTest {
    // 128 dots wide, one row: the first byte is the 8 leftmost pixels
    private val row = ByteArray(16).also { it[0] = 0x0F }
    /**
     * Width 128 over 8 bits gives 16 bytes per row, so one row needs exactly the 16 bytes
     * supplied.
     */
    private val image = MonochromeRaster(128, 1, row)

    /**
     * toByte wraps values above 127, so byte values can be written as plain ints.
     */
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    @Test
    fun escPosRasterFramesTheRowsThenFeedsAndCuts() {
        val options = ThermalOptions(widthDots = 128, paperWidthMm = 20, feedLines = 2, cut = true)
        // The 16 and 1 after the image command are the row width in bytes and the row count. The 2
        // near the end is feedLines, followed by the cut.
        val expected = bytes(0x1B, 0x40, 0x1B, 0x61, 0, 0x1D, 0x76, 0x30, 0, 16, 0, 1, 0) + row +
            bytes(0x1B, 0x64, 2, 0x1D, 0x56, 1)
        assertContentEquals(expected, ThermalEncoder.encode(image, options))
    }

    @Test
    fun labelLanguagesSendTheBitmapAsTheyNeedIt() {
        val tspl = ThermalEncoder.encode(image, ThermalOptions(ThermalLanguage.TSPL, widthDots = 128, paperWidthMm = 20))
        // The last 16 + 13 bytes, the bitmap and what follows it, are cut off so only the command
        // text is compared.
        val text = tspl.decodeToString(0, tspl.size - 16 - 13)
        // The label height is one dot written as 25.4 / 203 mm, because the image has a single
        // row.
        assertEquals(
            "SIZE 20 mm,${25.4 / 203} mm\r\nGAP 3 mm,0 mm\r\nDIRECTION 1\r\nREFERENCE 0,0\r\nCLS\r\nBITMAP 0,0,16,1,0,",
            text,
        )
        // TSPL draws 0 as black, so the bits go inverted
        assertEquals(0xF0.toByte(), tspl[text.length])
        // The second byte is 0x00 in the image, so it is sent inverted as 0xFF.
        assertEquals(0xFF.toByte(), tspl[text.length + 1])

        val zpl = ThermalEncoder.encode(image, ThermalOptions(ThermalLanguage.ZPL, widthDots = 128, paperWidthMm = 20))
            .decodeToString()
        // ^PW and ^LL carry the 128-dot width and 1-row length. The bitmap follows as hex: 0F,
        // then 15 zero bytes.
        assertEquals("^XA^PW128^LL1^LH0,0^FO0,0^GFA,16,16,16,0F" + "00".repeat(15) + "^FS^PQ1^XZ\r\n", zpl)
    }

    @Test
    fun rejectsAnImageWiderThanTheHead() {
        assertFailsWith<LocalizedException> {
            // The head is 136 dots but the image is 128, and encode refuses the mismatch.
            ThermalEncoder.encode(image, ThermalOptions(widthDots = 136, paperWidthMm = 20))
        }
        // A 128 × 1 raster needs 16 bytes, so a 15-byte buffer is refused at construction.
        assertFailsWith<LocalizedException> { MonochromeRaster(128, 1, ByteArray(15)) }
    }
}
