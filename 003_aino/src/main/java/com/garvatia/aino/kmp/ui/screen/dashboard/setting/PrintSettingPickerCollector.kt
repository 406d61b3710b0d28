/*
 * Receives picker state updates. For a completed pick, it stages the decoded bitmap, its image
 * format and the target's crop scale, then raises showCropDialog so a crop dialog can use them. A
 * cancelled pick clears activeImageState, and every other state is ignored.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import com.garvatia.aino.kmp.ui.utils.cropkit.CropScale
import com.garvatia.aino.platform.toCropImageBitmap
import io.github.vinceglb.filekit.ImageFormat
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.dialogs.FileKitPickerState
import kotlinx.coroutines.flow.FlowCollector

internal class PrintSettingPickerCollector(
    private val pendingBitmap: MutableState<ImageBitmap?>,
    private val pendingImageFormat: MutableState<ImageFormat?>,
    private val pendingCropScale: MutableState<CropScale>,
    private val target: PreferenceImageState,
    private val showCropDialog: MutableState<Boolean>,
    private val activeImageState: MutableState<PreferenceImageState?>,
) : FlowCollector<FileKitPickerState<PlatformFile>> {

    override suspend fun emit(value: FileKitPickerState<PlatformFile>) {
        if (value is FileKitPickerState.Completed) {
            // If decoding throws, the exception leaves collect and reaches pickPreferenceImage's
            // error branch, so no pending values are written.
            val bitmap = value.result.toCropImageBitmap()
            pendingBitmap.value = bitmap
            pendingImageFormat.value = guessImageFormat(value.result)
            pendingCropScale.value = target.cropScale()
            // Set last, after every pending value, so the dialog never opens with partly staged
            // data.
            showCropDialog.value = true
        } else if (value is FileKitPickerState.Cancelled) {
            activeImageState.value = null
        }
    }
}
