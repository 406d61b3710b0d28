/*
 * One printed sheet: its image source (null means calibration), format and row band.
 */
package com.garvatia.aino.printing

import java.awt.print.PageFormat

internal data class DriverPage(
    val source: PrintImagePage?,
    val format: PageFormat,
    val row: Int,
    val rows: Int,
    val label: Boolean,
)
