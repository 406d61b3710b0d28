/*
 * Submits a crop by raising the processing flag, then cropping and compressing off the main
 * thread, then handing the result to the callback and closing the dialog.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos

import com.garvatia.aino.kmp.ui.utils.cropkit.CropController

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun (CoroutineScope).submitCrop(
    cropController: CropController,
    compression: CropCompressionOptions,
    onCropClick: (CropImageResult) -> Unit,
    showDialog: MutableState<Boolean>,
    isProcessing: MutableState<Boolean>,
) {
    isProcessing.value = true
    try {
        // Waits one frame so the processing state can be drawn before the heavy work starts.
        withFrameNanos { }
        val cropResult = withContext(Dispatchers.Default) {
            val croppedBitmap = cropController.crop(maxDimension = compression.maxDimension)
            compression.process(bitmap = croppedBitmap)
        }
        onCropClick(cropResult)
        showDialog.value = false
    } finally {
        isProcessing.value = false
    }
}
