/*
 * Shrinks a picked bitmap into PNG bytes and stages the bytes and format on a preference image
 * state.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.ui.graphics.ImageBitmap

import com.garvatia.aino.kmp.ui.screen.dashboard.choose.CropCompressionOptions
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.process

import io.github.vinceglb.filekit.ImageFormat

suspend fun processPreferenceImage(
    bitmap: ImageBitmap,
    target: PreferenceImageState
) {
    // The limits passed to process are 500,000 bytes, quality 100 and 512 pixels.
    val result = CropCompressionOptions(
        format = ImageFormat.PNG,
        maxBytes = 500_000,
        minQuality = 100,
        maxDimension = 512
    ).process(bitmap)
    // Only the pending values are written, and the format comes from the result rather than being
    // assumed PNG.
    target.pendingBytes.value = result.bytes
    target.pendingFormat.value = result.format
}
