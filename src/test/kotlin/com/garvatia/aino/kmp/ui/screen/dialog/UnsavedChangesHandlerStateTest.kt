/*
 * Drives UnsavedChangesHandlerState with three state holders: a Boolean starting false, an exit
 * callback that counts its calls in exits, and a change check that reads changed.
 */
package com.garvatia.aino.kmp.ui.screen.dialog

import androidx.compose.runtime.mutableStateOf
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** Back on a form: leave at once when nothing changed, else ask first and leave only on confirm. */
class UnsavedChangesHandlerStateTest {
    /**
     * JUnit makes a fresh instance for each test, so the count starts at zero in every test.
     */
    private var exits = 0
    private val changed = mutableStateOf(false)
    private val state = UnsavedChangesHandlerState(
        mutableStateOf(false),
        mutableStateOf({ exits++; Unit }),
        mutableStateOf({ changed.value }),
    )

    @Test
    fun backWithoutChangesLeavesAtOnce() {
        state.handleBackNavigation()
        assertEquals(1, exits)
        assertFalse(state.isDialogVisible)
    }

    @Test
    fun backWithChangesAsksAndLeavesOnlyOnConfirm() {
        changed.value = true
        // With changes, back only opens the dialog, and the exit callback is not called.
        state.handleBackNavigation()
        assertTrue(state.isDialogVisible)
        assertEquals(0, exits)
        state.dismissDialog()
        assertFalse(state.isDialogVisible)
        assertEquals(0, exits)
        // A second back reopens the dialog. Only confirmExit then runs the exit callback, exactly
        // once, and hides the dialog.
        state.handleBackNavigation()
        state.confirmExit()
        assertFalse(state.isDialogVisible)
        assertEquals(1, exits)
    }
}
