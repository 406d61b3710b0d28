/*
 * Packs a long-duration error snackbar, titled with the given delete-error message, into a
 * no-argument function object, so it can be passed wherever a () -> Unit callback is expected.
 */
package com.garvatia.aino.kmp.ui.screen.business

import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState

private class DialogDeleteErrorAction(
    private val mySnackBar: StackedSnakbarHostState,
    private val deleteBusinessErrorMessage: String,
) : () -> Unit {
    override fun invoke() {
        mySnackBar.showErrorSnackbar(
            title = deleteBusinessErrorMessage,
            duration = StackedSnackbarDuration.Long,
        )
    }
}
