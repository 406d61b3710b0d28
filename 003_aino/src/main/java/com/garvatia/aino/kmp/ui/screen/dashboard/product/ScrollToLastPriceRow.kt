/*
 * Animates the list so that the final price row scrolls into view.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garvatia.aino.kmp.ui.model.ProductPriceRowState

internal suspend fun scrollToLastPriceRow(
    lazyListState: LazyListState,
    productPriceRows: SnapshotStateList<ProductPriceRowState>
) {
    // lastIndex is the size minus one; for example, it is 4 when there are five rows.
    lazyListState.animateScrollToItem(productPriceRows.lastIndex)
}
