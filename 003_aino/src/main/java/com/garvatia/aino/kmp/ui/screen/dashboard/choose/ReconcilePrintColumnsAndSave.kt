package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.utils.localJson

internal suspend fun reconcilePrintColumnsAndSave(
    defaultList: List<PrintColumn>,
    groupedHeaders: Boolean,
    printColumns: SnapshotStateList<PrintColumn>,
    preferencesHelper: PreferencesHelper,
    tableColumnPreferenceKey: String,
    columns: String
) {
    // A blank or undecodable stored value becomes null instead of throwing, and that null is what
    // reconcilePrintColumns receives.
    val saved = runCatching {
        if (columns.isBlank()) null else localJson.decodeFromString<List<PrintColumn>>(columns)
    }.getOrNull()

    val reconciled = reconcilePrintColumns(
        saved,
        defaultList,
        groupedHeaders
    )

    // The visible list is replaced even when nothing is written below.
    printColumns.replaceWith(reconciled)

    // Persist only when reconciliation changed the stored columns
    if (saved != reconciled) {
        // A null saved value always differs, so it is always written.
        preferencesHelper.setString(
            tableColumnPreferenceKey,
            localJson.encodeToString(reconciled.toMutableList())
        )
    }
}

/**
 * The columns to show for print: each default column in turn, with the visibility and width saved for its id; titles
 * always come from the defaults. Without grouped headers the saved order of the columns stands, and new columns follow
 * it; grouped headers span neighbouring columns, so there the defaults' order stands. Nothing saved gives the defaults.
 */
internal fun reconcilePrintColumns(
    saved: List<PrintColumn>?,
    defaultList: List<PrintColumn>,
    groupedHeaders: Boolean,
): List<PrintColumn> {
    if (saved == null) return defaultList
    val savedById = saved.associateBy { it.id }
    val merged = defaultList.map { column ->
        savedById[column.id]?.let { column.copy(visibility = it.visibility, width = it.width) } ?: column
    }
    if (groupedHeaders) return merged
    val savedOrder = saved.map { it.id }
    return merged.sortedBy { column -> savedOrder.indexOf(column.id).let { if (it < 0) Int.MAX_VALUE else it } }
}

private fun <T> SnapshotStateList<T>.replaceWith(items: List<T>) {
    clear()
    addAll(items)
}
