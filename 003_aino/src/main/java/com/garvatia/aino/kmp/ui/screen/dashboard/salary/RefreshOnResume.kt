/*
 * Skips the first resume by setting the flag, then refreshes on any resume while the flag stays
 * true.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.runtime.MutableState

internal suspend fun refreshOnResume(
    refresh: () -> Unit,
    shouldRefreshOnNextResumeDelegate: MutableState<Boolean>
) {
    if (shouldRefreshOnNextResumeDelegate.value) {
        refresh()
    } else {
        shouldRefreshOnNextResumeDelegate.value = true
    }
}
