/*
 * Sets passReceivedChequeData to Loading on the view model directly; the passed collector gets no
 * emission.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class PassReceivedStart(private val viewModel: ChequeViewModel) {
    suspend operator fun invoke(collector: FlowCollector<State<String>>) {
        viewModel.passReceivedChequeData.value = State.Loading
    }
}
