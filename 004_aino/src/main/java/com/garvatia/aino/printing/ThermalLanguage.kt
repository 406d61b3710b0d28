/*
 * Lists the supported printer languages; receiptFinishing is true only for the ESC/POS variants
 * and Star line, with no else branch.
 */
package com.garvatia.aino.printing

import kotlinx.serialization.Serializable

@Serializable
enum class ThermalLanguage {
    ESC_POS_RASTER, ESC_POS_GRAPHICS, ESC_POS_COLUMN, STAR_LINE, ZPL, TSPL, CPCL, EPL, PHOMEMO;

    val receiptFinishing: Boolean
        get() = when (this) {
            ESC_POS_RASTER, ESC_POS_GRAPHICS, ESC_POS_COLUMN, STAR_LINE -> true
            ZPL, TSPL, CPCL, EPL, PHOMEMO -> false
        }
}
