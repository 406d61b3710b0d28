/*
 * Handles file-picker state updates; only a completed pick is turned into a crop-ready bitmap and
 * raises the crop dialog flag. Every other state is ignored. Both MutableState holders come from
 * the caller, so these writes reach whatever reads them.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap

import com.garvatia.aino.platform.toCropImageBitmap

import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.dialogs.FileKitPickerState

import kotlinx.coroutines.flow.FlowCollector

internal class FilePickerCollector(
    private val imageBitmap: MutableState<ImageBitmap?>,
    private val showCropDialog: MutableState<Boolean>,
) : FlowCollector<FileKitPickerState<PlatformFile>> {

    override suspend fun emit(pickerState: FileKitPickerState<PlatformFile>) {
        when (pickerState) {
            is FileKitPickerState.Completed -> {
                // The bitmap is stored before the flag is set, so the dialog has an image to show
                // when it opens.
                imageBitmap.value = pickerState.result.toCropImageBitmap()
                showCropDialog.value = true
            }

            else -> return
        }
    }
}
