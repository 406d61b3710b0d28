/*
 * Puts the detail holder, shared with the detail collectors, into loading.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

private fun CashFlowViewModel.showCashFlowDetailLoading() {
    cashFlowDetailData.value = State.Loading
}
