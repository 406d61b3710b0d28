package com.garvatia.aino.kmp.ui.component.snackbar

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.garvatia.aino.kmp.ui.component.snackbar.internal.StackedSnackbar

@Composable
fun StackedSnackbarHost(
    hostState: StackedSnakbarHostState,
    modifier: Modifier = Modifier
) {
    val currentSnackbarData = hostState.currentSnackbarData
    // With nothing queued the host emits no composable, so StackedSnackbar only ever receives a
    // non-empty list.
    if (currentSnackbarData.isEmpty()) return

    StackedSnackbar(
        data = currentSnackbarData,
        maxStack = hostState.maxStack,
        animation = hostState.animation,
        dismissingSnackbars = hostState.dismissingSnackbars,
        onDismiss = hostState::dismiss,
        onDismissAnimationFinish = hostState::onDismissAnimationFinished,
        modifier = modifier,
    )
}

// How long a snackbar stays visible before it is dismissed automatically.
internal fun StackedSnackbarDuration.toMillis(): Long = when (this) {
    StackedSnackbarDuration.Short -> 2400L
    StackedSnackbarDuration.Long -> 3600L
    // Indefinite maps to Long.MAX_VALUE, so its timer never expires in practice.
    StackedSnackbarDuration.Indefinite -> Long.MAX_VALUE
}
