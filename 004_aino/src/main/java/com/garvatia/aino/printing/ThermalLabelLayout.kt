/*
 * Holds a content width and a horizontal margin, both in whole millimetres.
 */
package com.garvatia.aino.printing

data class ThermalLabelLayout(
    val contentWidthMm: Int,
    val horizontalMarginMm: Int,
)
