/*
 * Ends title editing by setting editId to null, so no column is marked as being edited.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.runtime.MutableState

internal class ClearEditIdAction(
    private val editId: MutableState<Int?>,
) : Function0<Unit> {
    override fun invoke() {
        editId.value = null
    }
}
