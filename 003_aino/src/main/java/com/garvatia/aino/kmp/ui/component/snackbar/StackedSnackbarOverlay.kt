/*
 * Registers a rendering surface with the snackbar host state while this composable is in
 * composition, and draws the stacked snackbars only when data is queued and hostState.isTopSurface
 * accepts this surface's id. Output goes either into a bottom-anchored popup or into a full-size
 * box above its siblings, both padded for the navigation bar and keyboard.
 */
package com.garvatia.aino.kmp.ui.component.snackbar

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

@Composable
fun StackedSnackbarOverlay(
    hostState: StackedSnakbarHostState,
    renderInPopup: Boolean = false,
) {
    // Keyed on hostState, so registration runs once per host instance and a new host yields a new
    // id.
    val surfaceId = remember(hostState) { hostState.registerSurface() }

    // Unregisters the id on leaving composition or on key change, so the host keeps no stale
    // surface.
    DisposableEffect(hostState, surfaceId) {
        onDispose {
            hostState.unregisterSurface(surfaceId)
        }
    }

    // These early returns come after the effect is set up, so hidden surfaces still get
    // unregistered.
    if (hostState.currentSnackbarData.isEmpty()) {
        return
    }
    if (!hostState.isTopSurface(surfaceId)) {
        return
    }

    if (renderInPopup) {
        // The popup is non-focusable and ignores back press and outside clicks.
        Popup(
            alignment = Alignment.BottomCenter,
            properties = PopupProperties(
                focusable = false,
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
                clippingEnabled = false,
            ),
        ) {
            Box(
                modifier = Modifier
                    .navigationBarsPadding()
                    .imePadding(),
                contentAlignment = Alignment.BottomCenter,
            ) {
                StackedSnackbarHost(hostState)
            }
        }
    } else {
        // zIndex(1f) draws this box above siblings with a lower z-index in the same parent.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .navigationBarsPadding()
                .imePadding()
                .zIndex(1f),
            contentAlignment = Alignment.BottomCenter,
        ) {
            StackedSnackbarHost(hostState)
        }
    }
}
