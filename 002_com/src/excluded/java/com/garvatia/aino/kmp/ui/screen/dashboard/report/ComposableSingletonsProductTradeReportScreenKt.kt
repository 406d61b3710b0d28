/*
 * Holds two stored composable lambdas that show a ProductTradeReportDisplayType's title() as Text:
 * one is styled for an item the caller positions, the other is plain.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.garvatia.aino.data.model.ProductTradeReportDisplayType

internal object ComposableSingletonsProductTradeReportScreenKt {
    /**
     * Passes the caller's itemModifier unchanged and the theme's onSurface colour, which is read
     * when the lambda composes.
     */
    internal val lambda1338355019: @Composable (Modifier, ProductTradeReportDisplayType) -> Unit =
        {
                itemModifier: Modifier,
                displayType: ProductTradeReportDisplayType,
            ->
            Text(
                text = displayType.title(),
                modifier = itemModifier,
                color = MaterialTheme.colorScheme.onSurface
            )
        }

    /**
     * Ignores its Int argument, so the output depends only on the display type; modifier and
     * colour stay at the Text defaults.
     */
    internal val lambda219814764: @Composable (ProductTradeReportDisplayType, Int) -> Unit =
        { displayType: ProductTradeReportDisplayType, _: Int ->
            Text(text = displayType.title())
        }
}
