/*
 * A no-argument callback that passes its save-loading flag and handler state to exit.
 */
package com.garvatia.aino.printing

import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesHandlerState

private class ExitAction(
    private val isSaveLoading: Boolean,
    private val back: UnsavedChangesHandlerState
) : () -> Unit {
    override fun invoke() {
        exit(isSaveLoading, back)
    }
}
