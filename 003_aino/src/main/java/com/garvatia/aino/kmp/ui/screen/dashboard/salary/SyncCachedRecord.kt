/*
 * Caches a successful salary request only when its salaryId matches the requested one, so a stale
 * result for another id is ignored.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.runtime.MutableState

import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.data.model.State

internal suspend fun syncCachedRecord(
    stateDelegate: MutableState<State<OperationSalaryRequest>>,
    salaryId: Long,
    cachedRecordDelegate: MutableState<OperationSalaryRequest?>,
    isRefreshingDelegate: MutableState<Boolean>
) {
    (stateDelegate.value as? State.Success)?.data?.takeIf { it.salaryId == salaryId }?.let {
        cachedRecordDelegate.value = it
    }
    // Error and Empty also end the refreshing flag, not only Success.
    if (stateDelegate.value !is State.Loading) {
        isRefreshingDelegate.value = false
    }
}
