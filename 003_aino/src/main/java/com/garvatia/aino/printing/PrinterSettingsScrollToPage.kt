/*
 * Jumps a Compose pager straight to a page index, without animation.
 */
package com.garvatia.aino.printing

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerState

@OptIn(ExperimentalFoundationApi::class)
private suspend fun scrollPagerToPage(pager: PagerState, index: Int) {
    pager.scrollToPage(index)
}
