package com.garvatia.aino.kmp.ui.component

import androidx.compose.runtime.MutableState
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.platform.Helper

/**
 * Suspend entry point for sharing print text. It passes everything to sharePrintTextShare with
 * allowRetry fixed to false.
 */
internal suspend fun sharePrintTextSuspend(
    text: String,
    helper: Helper,
    snackBar: StackedSnakbarHostState,
    copiedMessage: String,
    failedMessage: String,
    onDismiss: () -> Unit,
    needsGesture: MutableState<Boolean>
) {
    sharePrintTextShare(
        text = text,
        helper = helper,
        snackBar = snackBar,
        copiedMessage = copiedMessage,
        failedMessage = failedMessage,
        onDismiss = onDismiss,
        needsGesture = needsGesture,
        allowRetry = false
    )
}
