/*
 * Shows an InvoiceSummaryByContactTypeFilter's titleKey() text in two forms: a list item that
 * takes the caller's modifier and the onSurface color, and a title that uses Text's default
 * styling.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.garvatia.aino.kmp.ui.model.columns.InvoiceSummaryByContactTypeFilter

@Composable
internal fun InvoiceSummaryByContactItem(itemModifier: Modifier, item: InvoiceSummaryByContactTypeFilter) {
    val text = item.titleKey()
    // Reading the color from the theme means the item follows the active color scheme.
    val color = MaterialTheme.colorScheme.onSurface
    Text(text, modifier = itemModifier, color = color)
}

@Composable
internal fun InvoiceSummaryByContactItemTitle(item: InvoiceSummaryByContactTypeFilter) {
    val text = item.titleKey()
    Text(text)
}
