/*
 * Checks, converts, builds and edits the dashboard's widget grid layouts. A version 1 layout has
 * rows of varying height, and each widget fills one row. A version 2 layout is a uniform grid of
 * cells, and a widget covers its rowSpan rows. asCellGrid turns version 1 into version 2 before
 * gridForColumns or moveWidget use it. Every routine tracks an occupied set of (row, column) cells
 * built with cells(), keeps widgets from overlapping and stays within 120 rows.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

/**
 * Serializable grid layout model for widget positioning
 */
@Serializable
data class DashboardGridLayout(
    val columns: Int,
    val rowHeights: List<Int> = emptyList(),
    val positions: List<DashboardGridPosition> = emptyList(),
    val version: Int = 1
)

/**
 * Height of every version 2 cell row, and the limit above which a version 1 row counts as two cell
 * rows.
 */
private const val DASHBOARD_ROW_HEIGHT = 380

// Grid cells (row to column) covered by a widget of the given size placed at this position.
private fun DashboardGridPosition.cells(size: DashboardWidgetSize, columns: Int, rows: Int = size.rowSpan): Set<Pair<Int, Int>> =
    (row until row + rows).flatMap { r -> (column until column + size.span.coerceAtMost(columns)).map { r to it } }.toSet()

/**
 * Places each position in order and claims its cells; any bounds failure, unknown widget or
 * overlap gives false.
 */
fun DashboardGridLayout.isValid(widgets: List<DashboardWidget>): Boolean {
    if (columns !in 2..4 || version !in 1..2 || rowHeights.size > 120) return false
    // Version 2 rows must all be exactly one cell high; version 1 rows must use one of a fixed set
    // of heights.
    if (rowHeights.any { height -> if (version == 2) height != DASHBOARD_ROW_HEIGHT else height !in listOf(380, 560, 760, DashboardWidgetSize.TALL.height) }) return false
    // Two positions for the same widget id are rejected.
    if (positions.size > 60 || positions.distinctBy { it.widgetId }.size != positions.size) return false
    val sizes = widgets.associateBy { it.id }
    val occupied = mutableSetOf<Pair<Int, Int>>()
    return positions.all { position ->
        val size = sizes[position.widgetId]?.settings?.size ?: return false
        val rowSpan = if (version == 2) size.rowSpan else 1
        // The span is clamped to the column count, so with 4 columns a span-2 widget may start in
        // columns 0 to 2.
        if (position.row !in 0..(rowHeights.size - rowSpan) || position.column !in 0..(columns - size.span.coerceAtMost(columns))) return false
        // Version 1 rows must be tall enough for the widget; version 2 rows are uniform cells.
        val requiredHeight = if (size.rowSpan == 2) 560 else 380
        (version == 2 || requiredHeight <= rowHeights[position.row]) && position.cells(size, columns, rowSpan).all(occupied::add)
    }
}

// Converts a version 1 layout into the uniform cell grid; rows taller than one cell become two cell rows.
fun DashboardGridLayout.asCellGrid(): DashboardGridLayout {
    if (version == 2) return this
    // Example: heights [380, 560, 380] map old rows to [0, 1, 3], and nextRow ends at 4.
    var nextRow = 0
    val mappedRows = rowHeights.map { height ->
        val start = nextRow
        nextRow += if (height > DASHBOARD_ROW_HEIGHT) 2 else 1
        start
    }
    return copy(
        version = 2,
        rowHeights = List(nextRow.coerceAtMost(120)) { DASHBOARD_ROW_HEIGHT },
        positions = positions.mapNotNull { position -> mappedRows.getOrNull(position.row)?.let { position.copy(row = it) } },
    )
}

fun DashboardLayout.gridForColumns(columns: Int): DashboardGridLayout {
    require(columns in 2..4)
    // A saved grid with the same column count is reused after conversion to cells.
    val saved = grids.firstOrNull { it.columns == columns }?.asCellGrid()
    val widgetsById = widgets.associateBy { it.id }
    val positions = mutableListOf<DashboardGridPosition>()
    val occupied = mutableSetOf<Pair<Int, Int>>()
    // Saved positions are kept in order unless the widget is unknown, out of bounds, already
    // placed, or overlaps a position kept earlier.
    saved?.positions?.forEach { position ->
        val size = widgetsById[position.widgetId]?.settings?.size ?: return@forEach
        if (position.row !in 0..(120 - size.rowSpan) || position.column !in 0..(columns - size.span.coerceAtMost(columns))) return@forEach
        if (positions.none { it.widgetId == position.widgetId } && position.cells(size, columns).none(occupied::contains)) {
            positions += position
            occupied += position.cells(size, columns)
        }
    }
    // Automatic placement resumes on the last row used by kept widgets, just right of its
    // rightmost occupied cell. Example: one span-2, rowSpan-1 widget kept at row 2, column 0 gives
    // searchRow 2 and searchColumn 2.
    val trailingRows = if (saved == null) 1 else positions.maxOfOrNull { it.row + widgetsById.getValue(it.widgetId).settings!!.size!!.rowSpan } ?: 1
    var searchRow = trailingRows - 1
    var searchColumn = if (saved == null) 0 else occupied.filter { it.first == searchRow }.maxOfOrNull { it.second + 1 } ?: 0
    widgets.filter { widget -> positions.none { it.widgetId == widget.id } }.forEach { widget ->
        val size = widget.settings!!.size!!
        var placement: DashboardGridPosition? = null
        for (row in searchRow..(120 - size.rowSpan)) {
            val firstColumn = if (row == searchRow) searchColumn else 0
            placement = (firstColumn..(columns - size.span.coerceAtMost(columns)))
                .map { column -> DashboardGridPosition(widget.id, row, column) }
                .firstOrNull { it.cells(size, columns).none(occupied::contains) }
            if (placement != null) break
        }
        // Second pass scans from the top, so gaps before the cursor can still be filled.
        if (placement == null) for (row in 0..(120 - size.rowSpan)) {
            placement = (0..(columns - size.span.coerceAtMost(columns)))
                .map { column -> DashboardGridPosition(widget.id, row, column) }
                .firstOrNull { it.cells(size, columns).none(occupied::contains) }
            if (placement != null) break
        }
        // No free space left: lay out again without the saved grids.
        if (placement == null) return copy(grids = emptyList()).gridForColumns(columns)
        positions += placement
        occupied += placement.cells(size, columns)
        searchRow = placement.row
        // The cursor moves past the widget just placed, so later widgets follow in reading order.
        searchColumn = placement.column + size.span.coerceAtMost(columns)
    }
    val usedRows = positions.maxOfOrNull { it.row + widgetsById.getValue(it.widgetId).settings!!.size!!.rowSpan } ?: 0
    // The row list is trimmed to the rows the widgets actually cover.
    return DashboardGridLayout(columns, List(usedRows) { DASHBOARD_ROW_HEIGHT }, positions, 2)
}

fun DashboardGridLayout.moveWidget(widgets: List<DashboardWidget>, widgetId: String, row: Int, column: Int): DashboardGridLayout? {
    val grid = asCellGrid()
    val sizes = widgets.associateBy { it.id }
    val size = sizes[widgetId]?.settings?.size ?: return null
    val originalPosition = grid.positions.firstOrNull { it.widgetId == widgetId } ?: return null
    // A move to the current spot, or one out of bounds, returns null rather than a layout.
    if (row !in 0..(120 - size.rowSpan) || column !in 0..(columns - size.span.coerceAtMost(columns)) || originalPosition.row == row && originalPosition.column == column) return null
    val target = originalPosition.copy(row = row, column = column)
    val destinationCells = target.cells(size, columns)
    val blockers = grid.positions.filter { position -> position.widgetId != widgetId && position.cells(sizes.getValue(position.widgetId).settings!!.size!!, columns).any(destinationCells::contains) }
    // singleOrNull gives null when there are no blockers or more than one.
    val targetBlocker = blockers.singleOrNull()
    // A single same-sized widget exactly at the destination swaps places with the moved one.
    val updatedPositions = if (targetBlocker != null && targetBlocker.row == row && targetBlocker.column == column && sizes.getValue(targetBlocker.widgetId).settings!!.size == size) {
        grid.positions.map { position -> when (position.widgetId) {
            widgetId -> target
            targetBlocker.widgetId -> position.copy(row = originalPosition.row, column = originalPosition.column)
            else -> position
        } }
    } else {
        // Without a valid swap, any overlap rejects the move.
        if (blockers.isNotEmpty()) return null
        grid.positions.map { position -> if (position.widgetId == widgetId) target else position }
    }
    // The row count is recomputed, so the grid can grow or shrink after the move.
    val usedRows = updatedPositions.maxOfOrNull { it.row + sizes.getValue(it.widgetId).settings!!.size!!.rowSpan } ?: 0
    return grid.copy(rowHeights = List(usedRows) { com.garvatia.aino.data.model.DASHBOARD_ROW_HEIGHT }, positions = updatedPositions)
}
