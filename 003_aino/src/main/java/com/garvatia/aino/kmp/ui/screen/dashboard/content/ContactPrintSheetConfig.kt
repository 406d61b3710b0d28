/*
 * Bundles table columns, two string keys and a set of excluded column ids, empty by default.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import com.garvatia.aino.kmp.ui.model.TableColumn

private data class ContactPrintSheetConfig(
    val columns: List<TableColumn>,
    val columnKey: String,
    val pageKey: String,
    val excludedColumnIds: Set<Int> = emptySet()
)
