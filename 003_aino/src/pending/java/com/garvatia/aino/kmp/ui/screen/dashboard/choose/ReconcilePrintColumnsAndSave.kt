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
