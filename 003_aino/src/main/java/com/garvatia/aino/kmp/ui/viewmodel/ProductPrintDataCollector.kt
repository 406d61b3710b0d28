/*
 * Copies each State emitted by a FileResult flow into the view model's printData field, not into
 * productViewPrintData.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class ProductPrintDataCollector(
    private val viewModel: ProductViewModel
) : FlowCollector<State<FileResult>> {
    override suspend fun emit(value: State<FileResult>) {
        viewModel.printData.value = value
    }
}
