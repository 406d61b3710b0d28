package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.runtime.MutableState

// The first resume only arms the flag; later resumes refresh the current tab.
suspend fun refreshOnNextResume(
    shouldRefreshOnNextResume: MutableState<Boolean>,
    refreshCurrentTab: () -> Unit
) {
    if (shouldRefreshOnNextResume.value) {
        refreshCurrentTab()
    } else {
        // Arming here means the very first resume never triggers a refresh.
        shouldRefreshOnNextResume.value = true
    }
}
