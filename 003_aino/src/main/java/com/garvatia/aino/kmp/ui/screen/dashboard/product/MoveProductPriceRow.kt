/*
 * Moves one price row to a new position in the snapshot list, using the lazy-list indices of the
 * dragged item and the target item.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garvatia.aino.kmp.ui.model.ProductPriceRowState

internal suspend fun moveProductPriceRow(
    from: LazyListItemInfo,
    to: LazyListItemInfo,
    productPriceRows: SnapshotStateList<ProductPriceRowState>,
) {
    // If either index falls outside the list, the list is left unchanged; moving from 0 to 2 turns
    // [A,B,C,D] into [B,C,A,D].
    if (from.index in productPriceRows.indices && to.index in productPriceRows.indices) {
        productPriceRows.add(to.index, productPriceRows.removeAt(from.index))
    }
}
