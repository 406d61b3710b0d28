/*
 * Enumerates four list layouts: list, grid, table and vertical table.
 */
package com.garvatia.aino.kmp.ui.model

enum class ListViewType {
    LIST, GRID, TABLE, TABLE_VERTICAL;
}
