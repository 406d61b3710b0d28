/*
 * Writes each State emitted by a collected print flow into productViewPrintData, the field that
 * productPrintAction sets to Loading.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class ProductViewPrintCollector(
    private val viewModel: ProductViewModel
) : FlowCollector<State<FileResult>> {
    override suspend fun emit(value: State<FileResult>) {
        viewModel.productViewPrintData.value = value
    }
}
