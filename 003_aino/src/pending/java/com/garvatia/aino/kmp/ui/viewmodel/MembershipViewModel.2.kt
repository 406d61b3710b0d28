package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.BusinessInvite
import com.garvatia.aino.data.model.BusinessMembershipType
import com.garvatia.aino.data.model.MembershipListRequest
import com.garvatia.aino.data.model.MembershipOrderColumn
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.MembershipFilter

internal fun Map<MembershipFilter, FilterMutableItem>.getMembershipListRequest(
    orderColumn: MembershipOrderColumn
): MembershipListRequest {
    // Copies each filter's current values into a plain FilterItem keyed by toString(), so lookups
    // below must use that same string key.
    val filters = this
        .mapValues {
            FilterItem(
                filterType = it.value.filterType.value,
                value = it.value.value.value,
                secondValue = it.value.secondValue.value
            )
        }
        .mapKeys { it.key.toString() }
        .toMutableMap()

    return MembershipListRequest(
        orderColumn = orderColumn,
        name = filters[MembershipFilter.Name.toString()]?.value.blankToNull(),
        nameFilterType = filters.getFilterType(MembershipFilter.Name),
        phone = filters[MembershipFilter.Phone.toString()]?.value.blankToNull(),
        phoneFilterType = filters.getFilterType(MembershipFilter.Phone),
        type = filters[MembershipFilter.Type.toString()]?.value?.let {
            // valueOf throws on a name not in the enum, so an unknown or differently cased value
            // becomes null and sends no type filter instead of crashing.
            runCatching {
                BusinessMembershipType.valueOf(it)
            }.getOrNull()
        },
        // Status filter: "ACTIVE" -> true, "INACTIVE" -> false, anything else -> no filter
        isActive = when (filters[MembershipFilter.Status.toString()]?.value) {
            "ACTIVE" -> true
            "INACTIVE" -> false
            else -> null
        },
        invite = filters[MembershipFilter.Invitation.toString()]?.value?.let {
            // As with type, an unrecognised invitation value drops the filter.
            runCatching {
                BusinessInvite.valueOf(it)
            }.getOrNull()
        }
    )
}

// Trims the string and turns a blank result into null.
private fun String?.blankToNull() =
    this?.trim()?.ifBlank { null }
