/*
 * Bundles every input that submit needs into a no-argument callback, so a caller can trigger
 * submission without repeating fifteen arguments. Plain values such as canSubmit, isEdit and the
 * message strings are fixed when the object is built. MutableState and the scroll and grid states
 * are held as references, so any change made through them is visible to their owner. Each
 * invocation forwards every field by name.
 */
package com.garvatia.aino.printing

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import kotlinx.coroutines.CoroutineScope

private class SubmitAction(
    private val canSubmit: Boolean,
    private val name: FieldStates,
    private val snackBar: StackedSnakbarHostState,
    private val requiredName: String,
    private val scope: CoroutineScope,
    private val selectPrinter: String,
    private val connectionExpanded: MutableState<Boolean>,
    private val saveFailed: String,
    private val drawers: List<PrinterDrawer>,
    private val isEdit: Boolean,
    private val onUpdate: (String, PrinterProfile) -> Unit,
    private val onSubmit: (String, PrinterProfile) -> Unit,
    private val columnScrollState: ScrollState,
    private val mainGridState: LazyGridState,
    private val state: ThermalPrinterState
) : () -> Unit {
    override fun invoke() {
        // Named arguments keep each field tied to its parameter regardless of constructor order.
        submit(
            canSubmit = canSubmit,
            nameState = name,
            snackBar = snackBar,
            requiredName = requiredName,
            scope = scope,
            selectPrinter = selectPrinter,
            connectionExpanded = connectionExpanded,
            saveFailed = saveFailed,
            drawers = drawers,
            isEdit = isEdit,
            onUpdate = onUpdate,
            onSubmit = onSubmit,
            columnScrollState = columnScrollState,
            mainGridState = mainGridState,
            state = state
        )
    }
}
