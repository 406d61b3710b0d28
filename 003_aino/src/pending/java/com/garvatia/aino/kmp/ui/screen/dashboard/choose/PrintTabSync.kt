package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * While the print bottom sheet is shown, selects the tab resolved from [pageType] and
 * [defaultPageType].
 */
internal class PrintTabSync(
    private val showBottomSheet: MutableState<Boolean>,
    private val currentTab: MutableIntState,
    private val pageType: String,
    private val defaultPageType: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // When the sheet is hidden, currentTab keeps whatever value it had.
        if (showBottomSheet.value) {
            // Overwrites any tab chosen earlier each time this runs with the sheet shown.
            currentTab.intValue = resolveListPrintPageIndex(
                pageType,
                defaultPageType
            )
        }
    }
}
