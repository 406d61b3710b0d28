/*
 * Wraps each State of a barcode product lookup in a BarcodeProductLookupState and writes it to
 * barcodeProductLookupData.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

internal class FindProductByBarcodeCollector(
    private val viewModel: InvoiceViewModel,
    private val lookupId: Long,
    private val barcode: String,
) : FlowCollector<State<ProductItemResponse>> {
    override suspend fun emit(value: State<ProductItemResponse>) {
        // Every emission replaces the whole value, so lookupId and barcode go with each state and
        // observers can tell which lookup it belongs to.
        viewModel.barcodeProductLookupData.value =
            BarcodeProductLookupState(
                id = lookupId,
                barcode = barcode,
                state = value,
            )
    }
}
