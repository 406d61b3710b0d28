package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.ui.geometry.Offset

internal class BoardGeometry {
    /** Total board width, including the outer padding on both sides. */
    var width = 0
    /** Outer horizontal inset applied to both column edges. */
    var padding = 0f
    /** Horizontal and vertical distance between adjacent cells. */
    var gap = 0f
    /** Width of one 1-span cell. */
    var cellWidth = 0f
    /** Height of every board row. */
    var rowHeight = 0f
    /**
     * Y of row 0 in the same coordinates point() returns.
     */
    var gridTop = 0f
    var rootY = 0f
    var columns = 1
    var rtl = false

    /**
     * Width of a cell spanning several columns, including the gaps inside it: span 3, cellWidth
     * 100 and gap 8 give 316.
     */
    fun width(span: Int) = span * cellWidth + (span - 1) * gap

    /**
     * Returns the top-left corner of a cell rectangle spanning [span] columns.
     */
    fun point(row: Int, column: Int, span: Int): Offset = Offset(
        when {
            // Mirror the column position for right-to-left layouts.
            rtl -> padding + width - 2 * padding - column * (cellWidth + gap) - width(span)
            else -> padding + column * (cellWidth + gap)
        },
        gridTop + row * (rowHeight + gap),
    )
}
