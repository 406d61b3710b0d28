/*
 * Holds a packed one-bit-per-pixel image whose size and byte count are checked when it is built,
 * so black can index the bytes directly.
 */
package com.garvatia.aino.printing

import com.garvatia.aino.data.model.Language
import com.garvatia.aino.i18n.LocalizedException
import com.garvatia.aino.i18n.Strings
import com.garvatia.aino.i18n.TextKey

/** Width-oriented monochrome bitmap: bit 1 means black, rows are packed independently in [bytes]. */
class MonochromeRaster(val width: Int, val height: Int, val bytes: ByteArray) {
    /**
     * Each row rounds up to whole bytes: width 10 gives stride 2, and the last 6 bits of each row
     * go unused.
     */
    val stride: Int = (width + 7) / 8

    init {
        if (!(width in 1..4096 && height in 1..32767)) {
            throw LocalizedException(
                TextKey.invalid_print_data,
                emptyList(),
                Strings.text(TextKey.invalid_print_data, Language.EN),
            )
        }
        if (bytes.size != stride * height) {
            throw LocalizedException(
                TextKey.invalid_print_data,
                emptyList(),
                Strings.text(TextKey.invalid_print_data, Language.EN),
            )
        }
    }

    /**
     * Coordinates out of range read as white, and the high bit is the leftmost pixel, so x 9 tests
     * mask 0x40 of byte 1 in its row.
     */
    fun black(x: Int, y: Int): Boolean = x in 0 until width && y in 0 until height &&
        bytes[y * stride + x / 8].toInt() and (0x80 ushr (x % 8)) != 0
}
