/*
 * Connects back navigation to a red warning dialog about unsaved changes. The handler state from
 * rememberUnsavedChangesHandler is passed to UnsavedChangesDialog, which shows itself from that
 * state's flag and sends confirm and dismiss back to the state before any extra caller callbacks
 * run.
 */
package com.garvatia.aino.kmp.ui.screen.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.DialogType
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Composable helper for screens that need to prompt users about unsaved changes when navigating back.
 *
 * @param hasChanges Callback returning `true` when there are pending changes.
 * @param onExitWithoutSaving Action executed when the user chooses to leave without saving.
 */
@Composable
fun rememberUnsavedChangesHandler(
    hasChanges: () -> Boolean,
    onExitWithoutSaving: () -> Unit,
): UnsavedChangesHandlerState {
    val dialogState = remember { mutableStateOf(false) }
    // Updated states let the state object, which is built only once below, still call the newest
    // lambdas passed in on later recompositions.
    val hasChangesState = rememberUpdatedState(hasChanges)
    val exitState = rememberUpdatedState(onExitWithoutSaving)
    return remember {
        UnsavedChangesHandlerState(
            dialogState = dialogState,
            onExitWithoutSavingState = exitState,
            hasChangesState = hasChangesState,
        )
    }
}

@Composable
fun UnsavedChangesDialog(
    state: UnsavedChangesHandlerState,
    title: String? = stringResource(TextKey.warning),
    description: String? = stringResource(TextKey.your_changes_have_not_been_saved_exit_this_page),
    confirmText: String? = stringResource(TextKey.yes),
    dismissText: String? = stringResource(TextKey.no),
    onConfirm: (() -> Unit)? = null,
    onDismiss: (() -> Unit)? = null,
) {
    // Rebuilt only when state or onConfirm changes, and the exit runs before the caller's extra
    // action.
    val confirmCallback = remember(state, onConfirm) {
        {
            state.confirmExit()
            onConfirm?.invoke()
        }
    }
    // Dismissing closes the dialog first, then runs onDismiss if one was given.
    val dismissCallback = remember(state, onDismiss) {
        {
            state.dismissDialog()
            onDismiss?.invoke()
        }
    }

    var dialogState = state.dialogState

    // orEmpty turns any null text into an empty string, so the dialog labels are never null.
    ConfirmDialog(
        visible = dialogState,
        title = title.orEmpty(),
        description = description.orEmpty(),
        confirmText = confirmText.orEmpty(),
        dismissText = dismissText.orEmpty(),
        type = DialogType.RED,
        onConfirm = { confirmCallback() },
        onDismiss = { dismissCallback() },
    )
}
