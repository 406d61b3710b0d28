/*
 * Opens the image picker with the auto-lock suspended and collects the picker's state flow. When a
 * pick completes, the file name is checked against the supported logo formats. A rejected file
 * shows an error snackbar and stops there. An accepted file has its guessed format and decoded
 * bitmap written to the caller's states before the crop dialog flag is raised. Failures other than
 * cancellation show the same snackbar. The bypass is always ended on exit.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap

import com.garvatia.aino.kmp.security.AutoLockBypassManager
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.platform.toCropImageBitmap

import io.github.vinceglb.filekit.FileKit
import io.github.vinceglb.filekit.ImageFormat
import io.github.vinceglb.filekit.name
import io.github.vinceglb.filekit.dialogs.FileKitMode
import io.github.vinceglb.filekit.dialogs.FileKitPickerState
import io.github.vinceglb.filekit.dialogs.FileKitType
import io.github.vinceglb.filekit.dialogs.openFilePicker

import java.util.concurrent.CancellationException

/**
 * Hands its results back only through the three MutableState arguments and the snackbar, never
 * through a return value.
 */
internal suspend fun pickBusinessLogo(
    snackBarHostState: StackedSnakbarHostState,
    imageSelectionErrorMessage: String,
    pendingImageFormat: MutableState<ImageFormat>,
    imageBitmap: MutableState<ImageBitmap?>,
    showCropDialog: MutableState<Boolean>
) {
    // Keep the app from auto-locking while the file picker is open.
    AutoLockBypassManager.beginBypass()
    try {
        val picker = FileKit.openFilePicker(
            type = FileKitType.Image,
            mode = FileKitMode.SingleWithState
        )

        // Only the Completed state acts; every other picker state falls to else and is ignored.
        picker.collect { state ->
            when (state) {
                is FileKitPickerState.Completed -> {
                    val fileName = state.result.name
                    if (!isSupportedBusinessLogoFormat(fileName)) {
                        snackBarHostState.showErrorSnackbar(
                            title = imageSelectionErrorMessage,
                            duration = StackedSnackbarDuration.Short,
                        )
                        // This ends handling of the current emission only; it does not stop the
                        // collection.
                        return@collect
                    }

                    // Format and bitmap are written before showCropDialog, so the dialog sees both
                    // once it opens.
                    pendingImageFormat.value = guessBusinessLogoImageFormat(fileName)
                    imageBitmap.value = state.result.toCropImageBitmap()
                    showCropDialog.value = true
                }

                else -> Unit
            }
        }
    } catch (throwable: CancellationException) {
        // Cancellation is rethrown so that cancelling the coroutine still propagates, instead of
        // being reported as a selection error by the catch below.
        throw throwable
    } catch (_: Throwable) {
        snackBarHostState.showErrorSnackbar(
            title = imageSelectionErrorMessage,
            duration = StackedSnackbarDuration.Short,
        )
    } finally {
        // Runs on success, error and cancellation alike, so each beginBypass above gets its
        // matching endBypass.
        AutoLockBypassManager.endBypass()
    }
}
