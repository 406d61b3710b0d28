package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Light
import com.adamglin.phosphoricons.light.Copy
import com.adamglin.phosphoricons.light.X
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.OperationRowTextActionButton
import com.garvatia.aino.kmp.ui.utils.stringResource

// Draws the copy and delete buttons for one row and forwards the row index to the given callbacks.
// A button is only shown when its callback is present.
@Composable
private fun SalaryRowActions(
    index: Int,
    onCopy: ((Int) -> Unit)?,
    onDelete: ((Int) -> Unit)?,
) {
    if (onCopy != null) {
        // The click lambda is remembered per callback and index, so recompositions reuse one
        // instance, while a changed index or callback builds a new lambda rather than reporting a
        // stale row.
        OperationRowTextActionButton(
            icon = PhosphorIcons.Light.Copy,
            contentDescription = stringResource(TextKey.copy),
            onClick = remember(onCopy, index) { { onCopy(index) } },
        )
    }
    if (onDelete != null) {
        OperationRowTextActionButton(
            icon = PhosphorIcons.Light.X,
            contentDescription = stringResource(TextKey.delete),
            onClick = remember(onDelete, index) { { onDelete(index) } },
        )
    }
}
