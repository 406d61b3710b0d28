/*
 * Jumps the pager to one fixed page without animating; call it from a coroutine, because
 * scrollToPage suspends.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.pager.PagerState

internal class FinancialSettingContentTabScroll(
    private val pagerState: PagerState,
    private val index: Int
) {
    suspend operator fun invoke() {
        pagerState.scrollToPage(index)
    }
}
