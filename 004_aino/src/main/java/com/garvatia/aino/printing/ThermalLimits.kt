/*
 * Fixed caps on job size and raster dimensions, plus a minimum invoice paper width.
 */
package com.garvatia.aino.printing

object ThermalLimits {
    const val JOB_BYTES = 16 * 1_048_576
    const val WIDTH_DOTS = 4_096
    const val HEIGHT_DOTS = Short.MAX_VALUE.toInt()

    const val MIN_INVOICE_PAPER_MM = 48
}
