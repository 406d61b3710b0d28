package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import com.garvatia.aino.kmp.ui.model.TableColumn

@Composable
private fun rowColumnContentLambda0(
    rowScope: RowScope,
    columnConfig: TableColumn,
    isVisible: Boolean,
    isLast: Boolean,
    content: @Composable () -> Unit,
) {
    // RowColumnContent is an extension on RowScope, so the scope is passed in and used as receiver
    // to keep row-scoped modifiers such as weight usable.
    rowScope.RowColumnContent(columnConfig, isVisible, isLast, content)
}

@Composable
private fun rowColumnContentLambda2(
    rowScope: RowScope,
    columnConfig: TableColumn,
    isVisible: Boolean,
    isLast: Boolean,
    content: @Composable () -> Unit,
) {
    rowScope.RowColumnContent(columnConfig, isVisible, isLast, content)
}

@Composable
private fun rowColumnContentLambda5(
    rowScope: RowScope,
    columnConfig: TableColumn,
    isVisible: Boolean,
    isLast: Boolean,
    content: @Composable () -> Unit,
) {
    rowScope.RowColumnContent(columnConfig, isVisible, isLast, content)
}

// The hand cursor is only shown when the checkbox can be toggled.
@Composable
private fun rowColumnCheckBoxContentLambda0(onCheckedChange: ((Boolean) -> Unit)?, checked: Boolean) {
    // Material3 Checkbox treats a null onCheckedChange as read-only, so this one null both blocks
    // toggling and keeps the default cursor.
    Checkbox(checked, onCheckedChange, if (onCheckedChange != null) Modifier.pointerHoverIcon(PointerIcon.Hand) else Modifier)
}

@Composable
private fun rowColumnCheckBoxContentLambda1(
    rowScope: RowScope,
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    columnConfig: TableColumn,
    isLast: Boolean,
) {
    rowScope.RowColumnCheckBoxContent(checked, onCheckedChange, columnConfig, isLast)
}

@Composable
private fun rowColumnIconContentLambda0(icon: ImageVector?, contentColor: Color, backgroundColor: Color) {
    // A null icon renders nothing, so the cell stays empty rather than showing an empty badge.
    if (icon == null) return
    TableColumnIconBadge(icon, contentColor, backgroundColor)
}

@Composable
private fun rowColumnIconContentLambda1(
    rowScope: RowScope,
    icon: ImageVector?,
    contentColor: Color,
    backgroundColor: Color,
    columnConfig: TableColumn,
    isLast: Boolean,
) {
    rowScope.RowColumnIconContent(icon, contentColor, backgroundColor, columnConfig, isLast)
}

/**
 * icon is non-null here, unlike rowColumnIconContentLambda0, so callers must handle null first.
 */
@Composable
private fun tableColumnIconBadgeLambda1(icon: ImageVector, contentColor: Color, backgroundColor: Color) {
    TableColumnIconBadge(icon, contentColor, backgroundColor)
}

@Composable
private fun previewLambda0() {
    Preview()
}

/**
 * The FlowRowScope is handed straight to content so flow-row modifiers apply inside the row body.
 */
@Composable
private fun rowContentRowBodyLambda1(content: @Composable (FlowRowScope) -> Unit, flowRowScope: FlowRowScope) {
    content(flowRowScope)
}
