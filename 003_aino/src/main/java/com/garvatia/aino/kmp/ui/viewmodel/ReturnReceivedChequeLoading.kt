/*
 * Flags the return-received cheque result as loading, overwriting any earlier result held in
 * returnReceivedChequeData.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

internal suspend fun ChequeViewModel.loadReturnReceivedCheque() {
    returnReceivedChequeData.value = State.Loading
}
