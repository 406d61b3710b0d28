/*
 * Holds two stored composable lambdas that show an InvoiceSummaryByContactTypeFilter's titleKey()
 * as Text: one is styled for an item the caller positions, the other is plain.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.garvatia.aino.kmp.ui.model.columns.InvoiceSummaryByContactTypeFilter

internal object ComposableSingletonsInvoiceSummaryByContactScreenKt {
    /**
     * Uses the caller's itemModifier as given and the theme's onSurface colour, which is read each
     * time the lambda composes.
     */
    internal val lambda1135451242: @Composable (Modifier, InvoiceSummaryByContactTypeFilter) -> Unit =
        {
                itemModifier: Modifier, item: InvoiceSummaryByContactTypeFilter
            ->
            Text(
                item.titleKey(),
                itemModifier,
                MaterialTheme.colorScheme.onSurface,
            )
        }

    /**
     * The Int argument is ignored, so each item renders the same at any position; no modifier or
     * colour is passed, so Text defaults apply.
     */
    internal val lambda2071444853: @Composable (InvoiceSummaryByContactTypeFilter, Int) -> Unit =
        { item: InvoiceSummaryByContactTypeFilter, _: Int ->
            Text(item.titleKey())
        }
}
