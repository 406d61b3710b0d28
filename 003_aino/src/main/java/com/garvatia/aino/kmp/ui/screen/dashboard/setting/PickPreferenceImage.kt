/*
 * Opens a single-image file picker for one preference image and passes its state updates to
 * PrintSettingPickerCollector, which stages the picked image for cropping. activeImageState
 * records which target is being edited. It is set before the picker opens and cleared on coroutine
 * cancellation or failure. The auto-lock bypass begins first and ends in finally, so it is
 * balanced on every exit path.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import com.garvatia.aino.kmp.security.AutoLockBypassManager
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.utils.cropkit.CropScale
import io.github.vinceglb.filekit.FileKit
import io.github.vinceglb.filekit.ImageFormat
import io.github.vinceglb.filekit.dialogs.FileKitMode
import io.github.vinceglb.filekit.dialogs.FileKitType
import io.github.vinceglb.filekit.dialogs.openFilePicker
import java.util.concurrent.CancellationException

internal suspend fun pickPreferenceImage(
    activeImageState: MutableState<PreferenceImageState?>,
    target: PreferenceImageState,
    snackBarHostState: StackedSnakbarHostState,
    imageSelectionErrorMessage: String,
    pendingBitmap: MutableState<ImageBitmap?>,
    pendingImageFormat: MutableState<ImageFormat?>,
    pendingCropScale: MutableState<CropScale>,
    showCropDialog: MutableState<Boolean>
) {
    // Called before the try so that the single endBypass in finally always pairs with exactly this
    // one call.
    AutoLockBypassManager.beginBypass()
    try {
        // Set before the picker opens. It stays set after a completed pick and is cleared only
        // here or by the collector on cancel.
        activeImageState.value = target
        FileKit.openFilePicker(type = FileKitType.Image, mode = FileKitMode.SingleWithState)
            .collect(
                PrintSettingPickerCollector(
                    pendingBitmap,
                    pendingImageFormat,
                    pendingCropScale,
                    target,
                    showCropDialog,
                    activeImageState
                )
            )
    } catch (cancellationException: CancellationException) {
        activeImageState.value = null
        // Rethrown so cancellation still propagates. Without this branch, the Throwable catch
        // below would swallow it.
        throw cancellationException
    } catch (error: Throwable) {
        activeImageState.value = null
        // Any other failure, including one raised by decoding inside the collector, ends with a
        // short error snackbar instead of propagating.
        snackBarHostState.showErrorSnackbar(
            title = imageSelectionErrorMessage,
            duration = StackedSnackbarDuration.Short
        )
    } finally {
        AutoLockBypassManager.endBypass()
    }
}
