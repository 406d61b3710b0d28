/*
 * Pairs a summary entry's title and text value with the palette that colours it.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

internal data class SummaryItemData(
    val title: String,
    val value: String,
    val palette: SummaryPalette
)
