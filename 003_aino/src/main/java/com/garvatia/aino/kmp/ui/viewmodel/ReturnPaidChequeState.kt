/*
 * Stores the caller's state as the return-paid cheque result, replacing whatever
 * returnPaidChequeData held, including Loading.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

internal suspend fun ChequeViewModel.updateReturnPaidCheque(state: State<String>) {
    returnPaidChequeData.value = state
}
