package com.garvatia.aino.kmp.ui.component.tour

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect

internal class TourTarget(
    val requester: BringIntoViewRequester,
) {
    /**
     * Snapshot state, so readers recompose on change; stays Rect.Zero until assigned.
     */
    var bounds by mutableStateOf(Rect.Zero)
}
