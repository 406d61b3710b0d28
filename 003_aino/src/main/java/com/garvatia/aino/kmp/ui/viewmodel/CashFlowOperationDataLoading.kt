/*
 * Sets that same detail holder to loading, like the detail-loading helper.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

private fun CashFlowViewModel.showCashFlowOperationDataLoading() {
    cashFlowDetailData.value = State.Loading
}
