/*
 * Puts normalReceivedChequeData into Loading by writing the view model field; nothing is emitted
 * to the collector.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class NormalReceivedStart(private val viewModel: ChequeViewModel) {
    suspend operator fun invoke(collector: FlowCollector<State<String>>) {
        viewModel.normalReceivedChequeData.value = State.Loading
    }
}
