/*
 * The result of merging one scanned barcode into the semicolon-joined barcode text.
 */
package com.garvatia.aino.kmp.utils

data class BarcodeScanTextUpdate(
    val barcode: String,
    val text: String,
    val isNewValue: Boolean,
)
