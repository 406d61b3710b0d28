/*
 * Forwards every operation preferences state unchanged into invoiceOperationPreferencesData, with
 * no caching or splitting.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.PreferenceListResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class InvoiceOperationPreferencesCollector(
    private val viewModel: InvoiceViewModel,
) : FlowCollector<State<PreferenceListResponse>> {
    override suspend fun emit(value: State<PreferenceListResponse>) {
        viewModel.invoiceOperationPreferencesData.value = value
    }
}
