package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.ProjectListRequest
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.ProjectFilter

fun Map<ProjectFilter, FilterMutableItem>.getProjectRequest(
    includeWithoutProjectOption: Boolean = false
): ProjectListRequest {
    // Copies the current state values, so later edits to the filters don't change this request.
    val transformedFilters1 = mapValues { entry ->
        FilterItem(
            entry.value.filterType.value, entry.value.value.value, entry.value.secondValue.value
        )
    }
    // Keys become strings, so the Name lookup below matches only because it uses the same
    // toString().
    val transformedFilters2 = transformedFilters1.mapKeys { it.key.toString() }.toMutableMap()
    // Only the name filter is sent; the first two request fields stay unset.
    return ProjectListRequest(
        null,
        null,
        transformedFilters2[ProjectFilter.Name.toString()]?.value,
        includeWithoutProjectOption
    )
}
