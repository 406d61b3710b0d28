/*
 * Shows a modal crop dialog around an image cropper, with cancel and confirm buttons and a
 * processing flag that both buttons watch. Confirm launches a coroutine that hands the controller,
 * compression options, result callback, dialog flag and processing flag to submitCrop. While the
 * flag is set, both buttons are disabled and confirm shows a spinner. The helpers below close the
 * dialog only when it is idle and run compression through the options object.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.cropkit.CropScale
import com.garvatia.aino.kmp.ui.utils.cropkit.ImageCropper
import com.garvatia.aino.kmp.ui.utils.cropkit.rememberCropController
import com.garvatia.aino.kmp.ui.utils.stringResource
import kotlinx.coroutines.launch

/**
 * Crops [imageBitmap] in a dialog; confirm compresses the framed part by [compressionOptions],
 * hands it to [onCropResult] and closes. Nothing shows without a bitmap.
 */
@Composable
fun CropDialog(
    showDialog: MutableState<Boolean>,
    imageBitmap: ImageBitmap?,
    cropScale: CropScale = CropScale.Square,
    compressionOptions: CropCompressionOptions = CropCompressionOptions(),
    onCropResult: (CropImageResult) -> Unit,
) {
    // The early return comes before every remember call, so hiding the dialog drops the state
    // remembered below, and reopening it starts with isProcessing false.
    if (!showDialog.value || imageBitmap == null) return
    val isProcessing = remember { mutableStateOf(false) }
    // The same action instance serves both the dialog's dismiss request and the cancel button, and
    // it is recreated only if either state object changes.
    val onDismiss = remember(showDialog, isProcessing) { CropDismissAction(showDialog, isProcessing) }
    val cropController = rememberCropController(imageBitmap, cropScale)
    val scope = rememberCoroutineScope()
    // The platform default width is turned off so that the 560 dp surface width applies.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(shape = MaterialTheme.shapes.large, modifier = Modifier.width(560.dp).padding(16.dp)) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Box(Modifier.fillMaxWidth().height(420.dp)) {
                    ImageCropper(cropController = cropController)
                }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = onDismiss, enabled = !isProcessing.value) { Text(stringResource(TextKey.cancel)) }
                    Button(
                        enabled = !isProcessing.value,
                        onClick = {
                            scope.launch {
                                // This runs in the composition's scope, so leaving composition
                                // cancels an unfinished crop.
                                submitCrop(cropController, compressionOptions, onCropResult, showDialog, isProcessing)
                            }
                        },
                    ) {
                        // The spinner replaces the confirm label for as long as isProcessing is
                        // true.
                        if (isProcessing.value) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                        else Text(stringResource(TextKey.confirm))
                    }
                }
            }
        }
    }
}

/** Closes the dialog unless a crop is still being processed. */
internal fun dismiss(showDialog: MutableState<Boolean>, isProcessing: MutableState<Boolean>) {
    // For example, with isProcessing true in the middle of a crop, a call leaves showDialog true
    // and the dialog stays open.
    if (!isProcessing.value) showDialog.value = false
}

/**
 * Delegates straight to the options object, which decides how the bitmap is compressed into the
 * result.
 */
internal suspend fun process(bitmap: ImageBitmap, options: CropCompressionOptions): CropImageResult = options.process(bitmap)
