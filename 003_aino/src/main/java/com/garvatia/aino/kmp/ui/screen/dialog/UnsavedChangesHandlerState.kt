/*
 * Holds the dialog visibility flag and the latest exit and change-check callbacks for the
 * unsaved-changes prompt. A back press opens the dialog only when changes exist and otherwise
 * exits at once. Confirming closes the dialog and exits, while dismissing only closes it.
 */
package com.garvatia.aino.kmp.ui.screen.dialog

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State

@Stable
class UnsavedChangesHandlerState(
    internal val dialogState: MutableState<Boolean>,
    private val onExitWithoutSavingState: State<() -> Unit>,
    private val hasChangesState: State<() -> Boolean>,
) {
    val isDialogVisible: Boolean
        get() = dialogState.value

    fun handleBackNavigation() {
        if (hasChangesState.value.invoke()) {
            dialogState.value = true
        } else {
            onExitWithoutSavingState.value.invoke()
        }
    }

    fun confirmExit() {
        dialogState.value = false
        onExitWithoutSavingState.value.invoke()
    }

    fun dismissDialog() {
        dialogState.value = false
    }
}
