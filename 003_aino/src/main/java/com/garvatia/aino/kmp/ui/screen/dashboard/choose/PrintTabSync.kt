package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garvatia.aino.data.model.PageType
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

// Tab index of the print sheet's paper list for the saved page type, else for the default, else the first tab.
private fun resolveListPrintPageIndex(pageType: String, defaultPageType: String): Int {
    val pages = listOf(PageType.A4, PageType.A4_LANDSCAPE, PageType.A5, PageType.A5_LANDSCAPE)
    return pages.indexOfFirst { it.name == pageType }.takeIf { it >= 0 }
        ?: pages.indexOfFirst { it.name == defaultPageType }.coerceAtLeast(0)
}
