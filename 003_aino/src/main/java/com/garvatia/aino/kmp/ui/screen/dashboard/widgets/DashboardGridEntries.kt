/*
 * Flattens a dashboard grid layout into a row-by-row list of widget and gap entries, and maps a
 * drop on one of those entries back to a widget move. dashboardGridEntries scans each row of
 * rowHeights from left to right and emits a Widget where a widget starts and a Gap for each empty
 * cell. moveWidgetToEntry turns a target entry into the row and column it passes to moveWidget.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import com.garvatia.aino.data.model.DashboardGridLayout
import com.garvatia.aino.data.model.DashboardWidget
import com.garvatia.aino.data.model.moveWidget

fun dashboardGridEntries(
    widgets: List<DashboardWidget>,
    grid: DashboardGridLayout,
): List<DashboardGridEntry> = buildList {
    val widgetsById = widgets.associateBy { widget -> widget.id }
    grid.rowHeights.forEachIndexed { row, height ->
        val occupyingWidgets = grid.positions.filter { position ->
            widgetsById.containsKey(position.widgetId) &&
                row < position.row + widgetsById.getValue(position.widgetId).settings.size.rowSpan &&
                position.row <= row
        }
        var column = 0
        while (column < grid.columns) {
            val widgetPosition = occupyingWidgets.firstOrNull { it.column == column }
            if (widgetPosition == null) {
                add(
                    DashboardGridEntry.Gap(
                        row = row,
                        column = column,
                        height = height,
                    ),
                )
                column += 1
            } else {
                val widget = widgetsById.getValue(widgetPosition.widgetId)
                // The span is capped at the column count, so a span of 4 in a 3-column grid fills
                // 3.
                val span = widget.settings.size.span.coerceAtMost(grid.columns)
                // The entry is added only on the widget's first row, and lower rows skip its
                // columns, so no gaps appear beneath a tall widget.
                if (widgetPosition.row == row) {
                    add(
                        DashboardGridEntry.Widget(
                            widget = widget,
                            span = span,
                            row = row,
                            column = column,
                        ),
                    )
                }
                column += span
            }
        }
    }
}

fun DashboardGridLayout.moveWidgetToEntry(
    widgets: List<DashboardWidget>,
    id: String,
    target: DashboardGridEntry,
): DashboardGridLayout? {
    // Returns null if the id has no position, widget, settings or size.
    val source = positions.firstOrNull { position -> position.widgetId == id } ?: return null
    val widget = widgets.firstOrNull { item -> item.id == id } ?: return null
    val settings = widget.settings ?: return null
    val size = settings.size ?: return null
    val span = size.span.coerceAtMost(columns)
    // A gap right of the widget in its own row takes the widget's right edge, not its left one.
    val targetColumn = if (
        target is DashboardGridEntry.Gap &&
        target.row == source.row &&
        target.column >= source.column + span
    ) {
        // Example: a widget at column 0 with span 2, dropped on a gap at column 3 of its row,
        // moves to column 2.
        target.column - span + 1
    } else {
        target.column
    }

    return moveWidget(
        widgets,
        id,
        target.row,
        targetColumn,
    )
}
