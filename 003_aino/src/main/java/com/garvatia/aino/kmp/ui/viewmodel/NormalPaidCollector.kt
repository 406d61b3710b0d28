/*
 * Copies every emitted state unchanged into the view model's normalPaidChequeData, so each
 * emission overwrites the last.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class NormalPaidCollector(private val viewModel: ChequeViewModel) : FlowCollector<State<String>> {
    override suspend fun emit(value: State<String>) {
        viewModel.normalPaidChequeData.value = value
    }
}
