/*
 * Copies every emitted state unchanged into normalReceivedChequeData on the view model,
 * overwriting whatever value it held before.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class NormalReceivedCollector(private val viewModel: ChequeViewModel) :
    FlowCollector<State<String>> {
    override suspend fun emit(value: State<String>) {
        viewModel.normalReceivedChequeData.value = value
    }
}
