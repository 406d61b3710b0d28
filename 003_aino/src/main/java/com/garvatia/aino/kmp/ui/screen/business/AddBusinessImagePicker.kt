/*
 * Opens the system picker for a single image and follows its progress states until the user
 * finishes. On completion it turns the picked file into a bitmap, stores it, then raises the
 * crop-dialog flag. The auto-lock bypass wraps the whole picker session.
 */
package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap

import com.garvatia.aino.kmp.security.AutoLockBypassManager
import com.garvatia.aino.platform.toCropImageBitmap

import io.github.vinceglb.filekit.FileKit
import io.github.vinceglb.filekit.dialogs.FileKitMode
import io.github.vinceglb.filekit.dialogs.FileKitPickerState
import io.github.vinceglb.filekit.dialogs.FileKitType
import io.github.vinceglb.filekit.dialogs.openFilePicker

/**
 * Suspends until the picker flow ends, so it must be called from a coroutine.
 */
private suspend fun collectImagePicks(
    showCropDialog: MutableState<Boolean>,
    imageBitmap: MutableState<ImageBitmap?>,
) {
    // Keep the auto-lock from triggering while the system picker is open
    AutoLockBypassManager.beginBypass()
    try {
        FileKit.openFilePicker(
            type = FileKitType.Image,
            mode = FileKitMode.SingleWithState,
        ).collect { state ->
            when (state) {
                is FileKitPickerState.Started -> println("Selection started with ${state.total} files")
                is FileKitPickerState.Progress -> println("Processing: ${state.processed} / ${state.total}")
                is FileKitPickerState.Completed -> {
                    // The bitmap is stored before the flag is raised, so the crop dialog already
                    // has its image when it opens.
                    imageBitmap.value = state.result.toCropImageBitmap()
                    showCropDialog.value = true
                }
                is FileKitPickerState.Cancelled -> println("Selection cancelled")
                is FileKitPickerState.Failed -> {}
            }
        }
    } finally {
        // Runs in finally, so the bypass ends even if collection throws or the coroutine is
        // cancelled.
        AutoLockBypassManager.endBypass()
    }
}
