/*
 * If the flag is false, it is set to true without refreshing; while it is true, each call runs
 * refreshDetail.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

import androidx.compose.runtime.MutableState

suspend fun refreshOnResume(
    shouldRefreshOnNextResume: MutableState<Boolean>,
    refreshDetail: () -> Unit
) {
    if (shouldRefreshOnNextResume.value) {
        refreshDetail()
    } else {
        shouldRefreshOnNextResume.value = true
    }
}
