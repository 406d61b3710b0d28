/*
 * Relays Coil image request events into Compose state. On start one flag is set true, and error
 * and success each set their own flag false. A successful load with a positive width and height
 * also reports its pixel size through the callback.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize
import coil3.request.ErrorResult
import coil3.request.ImageRequest
import coil3.request.SuccessResult

internal class GalleryImageListener(
    private val loadingOnStart: MutableState<Boolean>,
    private val loadingOnError: MutableState<Boolean>,
    private val onIntrinsicSizeChanged: (IntSize) -> Unit,
    private val loadingOnSuccess: MutableState<Boolean>,
) : ImageRequest.Listener {
    override fun onStart(request: ImageRequest) {
        loadingOnStart.value = true
    }

    /**
     * Cancellation leaves all three flags and the size untouched.
     */
    override fun onCancel(request: ImageRequest) {
    }

    override fun onError(request: ImageRequest, result: ErrorResult) {
        loadingOnError.value = false
    }

    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        loadingOnSuccess.value = false
        val image = result.image
        // Non-positive sizes are dropped, so a 0x0 result reports nothing.
        if (image.width > 0 && image.height > 0) {
            onIntrinsicSizeChanged(
                IntSize(
                    width = image.width,
                    height = image.height,
                ),
            )
        }
    }
}
