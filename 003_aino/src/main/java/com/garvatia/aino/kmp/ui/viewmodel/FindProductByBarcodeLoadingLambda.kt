/*
 * When invoked, publishes a Loading BarcodeProductLookupState to barcodeProductLookupData. Nothing
 * is emitted to the given collector.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

internal class FindProductByBarcodeLoadingLambda(
    private val viewModel: InvoiceViewModel,
    private val lookupId: Long,
    private val barcode: String,
) : suspend (FlowCollector<State<ProductItemResponse>>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<State<ProductItemResponse>>) {
        // The Loading state carries the same id and barcode fields that the matching collector
        // fills in for later states.
        viewModel.barcodeProductLookupData.value =
            BarcodeProductLookupState(
                id = lookupId,
                barcode = barcode,
                state = State.Loading,
            )
    }
}
