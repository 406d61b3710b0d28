/*
 * Suspends while animating the pager to page index iteration.
 */
package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.foundation.pager.PagerState

private suspend fun scrollToIntroPage(
    pagerState: PagerState,
    iteration: Int,
) = pagerState.animateScrollToPage(iteration)
