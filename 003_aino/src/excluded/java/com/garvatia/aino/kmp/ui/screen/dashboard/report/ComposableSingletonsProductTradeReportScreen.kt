/*
 * Shows a ProductTradeReportDisplayType's title() text in two forms: a list item that takes the
 * caller's modifier and the onSurface color, and a title that uses Text's default styling.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.garvatia.aino.data.model.ProductTradeReportDisplayType

@Composable
internal fun ProductTradeReportItem(itemModifier: Modifier, item: ProductTradeReportDisplayType) {
    val text = item.title()
    // Reading the color from the theme means the item follows the active color scheme.
    val color = MaterialTheme.colorScheme.onSurface
    Text(text, modifier = itemModifier, color = color)
}

@Composable
internal fun ProductTradeReportItemTitle(item: ProductTradeReportDisplayType) {
    val text = item.title()
    Text(text)
}
