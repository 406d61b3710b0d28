/*
 * Opens a single-image picker and collects its state flow with a FilePickerCollector that shares
 * the launcher's two states. The auto-lock bypass begins before the picker opens. It ends in
 * finally, so it is released even if picking, conversion or collection throws or is cancelled.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap

import com.garvatia.aino.kmp.security.AutoLockBypassManager

import io.github.vinceglb.filekit.FileKit
import io.github.vinceglb.filekit.dialogs.FileKitMode
import io.github.vinceglb.filekit.dialogs.FileKitType
import io.github.vinceglb.filekit.dialogs.openFilePicker

internal class FilePickerLauncher(
    private val imageBitmap: MutableState<ImageBitmap?>,
    private val showCropDialog: MutableState<Boolean>,
) {

    suspend operator fun invoke() {
        AutoLockBypassManager.beginBypass()
        try {
            val singleFile = FileKit.openFilePicker(
                type = FileKitType.Image,
                mode = FileKitMode.SingleWithState
            )

            // Collect suspends until the picker flow ends, so the bypass lasts through the pick
            // and the bitmap conversion.
            singleFile.collect(
                FilePickerCollector(
                    imageBitmap = imageBitmap,
                    showCropDialog = showCropDialog
                )
            )
        } finally {
            AutoLockBypassManager.endBypass()
        }
    }
}
