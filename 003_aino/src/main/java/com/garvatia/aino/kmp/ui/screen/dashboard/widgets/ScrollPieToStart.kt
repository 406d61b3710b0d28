/*
 * Scrolls pieX to zero, waits for it to finish, then scrolls pieY to zero.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.ScrollState

internal suspend fun scrollPieToStart(pieX: ScrollState, pieY: ScrollState) {
    pieX.scrollTo(0)
    pieY.scrollTo(0)
}
