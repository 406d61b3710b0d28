/*
 * A no-argument callback that shows a short success snackbar each time it is invoked. The title is
 * the string captured at construction.
 */
package com.garvatia.aino.kmp.ui.screen.business

import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState

private class RestoreBackupSuccessSnackbar(
    private val mySnackBar: StackedSnakbarHostState,
    private val backupRestoreSuccessString: String,
) : () -> Unit {
    /**
     * Each call shows a new snackbar with the same fixed title.
     */
    override fun invoke() {
        mySnackBar.showSuccessSnackbar(
            title = backupRestoreSuccessString,
            duration = StackedSnackbarDuration.Short,
        )
    }
}
