/*
 * A print request: either encoded image bytes with copies and an optional expected page count, or
 * a calibration sheet.
 */
package com.garvatia.aino.printing

sealed interface DriverPrintDocument {
    val paper: DriverPaper

    data class Images(
        val bytes: ByteArray,
        override val paper: DriverPaper,
        val copies: Int,
        val expectedPages: Int? = null,
    ) : DriverPrintDocument

    data class Calibration(override val paper: DriverPaper) : DriverPrintDocument
}
