/*
 * Publishes each cheque detail state to the view model and caches successful results under the
 * constructor's cheque id.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.ChequeDetailsDataResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class ChequeDetailCollector(
    private val viewModel: ChequeViewModel,
    private val chequeId: Long,
) : FlowCollector<State<ChequeDetailsDataResponse>> {
    override suspend fun emit(value: State<ChequeDetailsDataResponse>) {
        viewModel.chequeDetailData.value = value
        // Cache successful detail responses by cheque id
        if (value is State.Success) {
            // A Success with null data still updates the state but leaves any earlier cache entry
            // untouched.
            value.data?.let { viewModel.chequeDetailCache.put(chequeId, it) }
        }
    }
}
