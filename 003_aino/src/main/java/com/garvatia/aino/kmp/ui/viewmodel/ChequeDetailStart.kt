/*
 * Sets the cheque detail state to Loading, writing the view model's field directly rather than
 * emitting into the collector.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.ChequeDetailsDataResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class ChequeDetailStart(private val viewModel: ChequeViewModel) {
    suspend operator fun invoke(collector: FlowCollector<State<ChequeDetailsDataResponse>>) {
        viewModel.chequeDetailData.value = State.Loading
    }
}
