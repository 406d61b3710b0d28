/*
 * Callback bound to one row that asks removePriceRow to delete it from the shared row list, also
 * passing the initialization flag.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garvatia.aino.kmp.ui.model.ProductPriceRowState

internal class RemovePriceRowAction(
    private val productPriceRows: SnapshotStateList<ProductPriceRowState>,
    private val priceRowsInitialized: MutableState<Boolean>,
    private val row: ProductPriceRowState,
) : () -> Unit {
    override fun invoke() {
        // Only the row's key identifies the row here, and no list index is captured.
        removePriceRow(
            productPriceRows = productPriceRows,
            priceRowsInitialized = priceRowsInitialized,
            key = row.key,
        )
    }
}
