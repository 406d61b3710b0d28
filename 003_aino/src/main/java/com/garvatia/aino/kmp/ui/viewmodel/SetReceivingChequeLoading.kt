/*
 * Flags the set-receiving cheque result as loading, overwriting any earlier result held in
 * setReceivingChequeData.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

internal suspend fun ChequeViewModel.loadSetReceivingCheque() {
    setReceivingChequeData.value = State.Loading
}
