/*
 * Composable drawn for each entry of a reorderable list that wraps the row editor, PriceRowItem,
 * in a MyBox. It forwards the shared row list, the initialization flag, the suggestions, the
 * labels, the platform and the currency helper unchanged.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.kmp.ui.component.MyBox
import com.garvatia.aino.kmp.ui.model.ProductPriceRowState
import com.garvatia.aino.kmp.utils.CurrencyHelper
import sh.calvin.reorderable.ReorderableCollectionItemScope

@Composable
internal fun ReorderableCollectionItemScope.ReorderableItemContent(
    isDragged: Boolean,
    productPriceRows: SnapshotStateList<ProductPriceRowState>,
    priceRowsInitialized: MutableState<Boolean>,
    row: ProductPriceRowState,
    priceTitleSuggestions: List<String>,
    titleLabel: String,
    platform: Platform,
    amountLabel: String,
    currencyHelper: CurrencyHelper,
) {
    // remember keeps one interaction source for this item across recompositions, so PriceRowItem
    // gets the same instance each time instead of a fresh one.
    val interactionSource = remember { MutableInteractionSource() }

    MyBox {
        // The labeled this@ReorderableItemContent explicitly passes the outer reorder scope, so
        // PriceRowItem gets the per-item scope that the reorderable list supplies.
        PriceRowItem(
            productPriceRows = productPriceRows,
            priceRowsInitialized = priceRowsInitialized,
            row = row,
            reorderScope = this@ReorderableItemContent,
            interactionSource = interactionSource,
            priceTitleSuggestions = priceTitleSuggestions,
            titleLabel = titleLabel,
            platform = platform,
            amountLabel = amountLabel,
            currencyHelper = currencyHelper,
        )
    }
}
