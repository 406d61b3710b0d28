/*
 * Copies successful delegate data into the cached details and clears the refreshing flag once the
 * delegate stops loading.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

import androidx.compose.runtime.MutableState
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.TransferDetailsDataResponse

suspend fun syncCachedTransferDetails(
    cachedTransferDetails: MutableState<TransferDetailsDataResponse>,
    isRefreshing: MutableState<Boolean>,
    transferDetailStateDelegate: MutableState<State<TransferDetailsDataResponse>>
) {
    // A Success with null data, or any other state, keeps the previous cached value.
    cachedTransferDetails.value = when (val sourceState = transferDetailStateDelegate.value) {
        is State.Success -> sourceState.data ?: cachedTransferDetails.value
        else -> cachedTransferDetails.value
    }
    if (transferDetailStateDelegate.value !is State.Loading) {
        isRefreshing.value = false
    }
}
