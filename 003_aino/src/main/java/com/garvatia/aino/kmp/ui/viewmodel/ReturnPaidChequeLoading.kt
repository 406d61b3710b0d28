/*
 * Flags the return-paid cheque result as loading, overwriting any earlier result held in
 * returnPaidChequeData.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

internal suspend fun ChequeViewModel.loadReturnPaidCheque() {
    returnPaidChequeData.value = State.Loading
}
