/*
 * Packs the success path of a delete into a no-argument callback. It runs onDone first and then
 * shows a short success snackbar with the given message. If onDone throws, the snackbar is never
 * shown.
 */
package com.garvatia.aino.kmp.ui.screen.business

import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState

private class DialogDeleteSuccessAction(
    private val onDone: () -> Unit,
    private val mySnackBar: StackedSnakbarHostState,
    private val businessDeletedSuccessString: String,
) : () -> Unit {
    override fun invoke() {
        onDone()
        mySnackBar.showSuccessSnackbar(
            title = businessDeletedSuccessString,
            duration = StackedSnackbarDuration.Short,
        )
    }
}
