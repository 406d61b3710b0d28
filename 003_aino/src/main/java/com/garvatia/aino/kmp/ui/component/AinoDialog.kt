/*
 * Shows content in a platform dialog through a shared surface. The surface places that content
 * inside a dropdown menu host, together with a snackbar overlay bound to the current snackbar host
 * state.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarOverlay
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState

@Composable
fun AinoDialog(
    onDismissRequest: () -> Unit,
    properties: DialogProperties = DialogProperties(),
    content: @Composable () -> Unit
) {
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = properties
    ) {
        AinoDialogSurface(content = content)
    }
}

@Composable
fun AinoDialogSurface(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // The state comes from the nearest provider of LocalSnackBarHostState, so the overlay uses
    // whatever host state encloses this surface.
    val snackBarHostState = LocalSnackBarHostState.current

    IosDropdownMenuHost(
        modifier = modifier
    ) {
        content()
        StackedSnackbarOverlay(
            hostState = snackBarHostState,
        )
    }
}
