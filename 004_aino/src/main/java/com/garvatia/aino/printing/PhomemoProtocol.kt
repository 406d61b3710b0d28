/*
 * Derives from the family alone its command language, connection interfaces, allowed media and
 * feature flags, and computes the raster width. D_SERIES and P12 count as narrow, which makes them
 * BLE-only and selects the millimetre width formula. Validate checks options against mediaChoices,
 * so editing that list changes which options pass.
 */
package com.garvatia.aino.printing

import com.garvatia.aino.i18n.LocalizedException
import com.garvatia.aino.i18n.LocalizedStateException
import com.garvatia.aino.i18n.TextKey
import kotlin.math.roundToInt

/** Capabilities and protocol differences of a Phomemo printer family. */
data class PhomemoProtocol(val family: PhomemoFamily, val rightAligned: Boolean = false) {
    val language = when (family) { PhomemoFamily.TSPL -> ThermalLanguage.TSPL; PhomemoFamily.DRIVER -> ThermalLanguage.ESC_POS_RASTER; else -> ThermalLanguage.PHOMEMO }
    val narrow = family == PhomemoFamily.D_SERIES || family == PhomemoFamily.P12
    val bleOnly = narrow || family == PhomemoFamily.M02X
    val interfaces = when {
        // DRIVER offers no interface here, and M02X joins the narrow families as BLE-only.
        family == PhomemoFamily.DRIVER -> emptySet()
        bleOnly -> setOf(PrinterInterface.BLE)
        family == PhomemoFamily.TSPL -> setOf(PrinterInterface.USB, PrinterInterface.SERIAL)
        else -> setOf(PrinterInterface.BLE, PrinterInterface.BLUETOOTH, PrinterInterface.USB, PrinterInterface.SERIAL)
    }
    val mediaChoices = when (family) { PhomemoFamily.M110 -> PhomemoMedia.entries; PhomemoFamily.D_SERIES -> listOf(PhomemoMedia.GAP, PhomemoMedia.CONTINUOUS); PhomemoFamily.M04, PhomemoFamily.M02, PhomemoFamily.M02X, PhomemoFamily.P12 -> listOf(PhomemoMedia.CONTINUOUS); else -> listOf(PhomemoMedia.GAP) }
    val requiresReplies = family == PhomemoFamily.P12 || family == PhomemoFamily.M02X
    val requiresUnacknowledgedWrites = family == PhomemoFamily.M02X
    val supportsDensity = family != PhomemoFamily.P12 && family != PhomemoFamily.M02X
    val supportsFeed = family !in listOf(PhomemoFamily.P12, PhomemoFamily.M110, PhomemoFamily.M02X)

    fun rasterWidth(headDots: Int, paperMm: Int, dpi: Int): Int = when (family) {
        // Converts millimetres to dots, then rounds down to a multiple of 8: 15 mm at 300 dpi
        // gives 177.2, rounded to 177, then 176.
        PhomemoFamily.D_SERIES, PhomemoFamily.P12 -> (paperMm * dpi / 25.4).roundToInt() / 8 * 8
        // M04 ignores head dots and dpi and maps only three widths; any other width throws.
        PhomemoFamily.M04 -> when (paperMm) {
            53 -> 600
            80 -> 896
            110 -> 1232
            else -> throw LocalizedStateException(TextKey.phomemo_paper_width, emptyList(), "M04 paper must be 53, 80 or 110 mm")
        }
        else -> headDots
    }

    internal fun validate(options: ThermalOptions) {
        // Needs density 1 to 8, feed 0 to 200 dots and a media type from this family's
        // mediaChoices; if any one fails, the whole set is rejected.
        if (!(options.phomemoDensity in 1..8 && options.phomemoFeedDots in 0..200 && options.phomemoMedia in mediaChoices)) {
            throw LocalizedException(TextKey.invalid_phomemo_settings, emptyList(), "Invalid Phomemo media, density or feed")
        }
    }
}
