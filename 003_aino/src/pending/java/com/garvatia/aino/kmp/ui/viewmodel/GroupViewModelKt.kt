package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.GroupListRequest
import com.garvatia.aino.data.model.GroupType
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.GroupFilter

fun Map<GroupFilter, FilterMutableItem>.getGroupRequest(
    rootOnly: Boolean = false
): GroupListRequest {
    // Keys become their toString() text, so lookups below must use toString() too.
    val filterItems = this.mapValues {
        FilterItem(
            it.value.filterType.value,
            it.value.value.value,
            it.value.secondValue.value
        )
    }.mapKeys { it.key.toString() }.toMutableMap()

    // valueOf throws IllegalArgumentException unless the value exactly names a GroupType constant;
    // a missing filter or null value leaves groupType null.
    val groupType = filterItems[GroupFilter.GroupType.toString()]?.value?.let { GroupType.valueOf(it) }

    val name = filterItems[GroupFilter.Name.toString()]?.value

    return GroupListRequest(
        null,
        null,
        groupType,
        name,
        true,
        rootOnly
    )
}
