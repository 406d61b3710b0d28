package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.UserLogListRequest
import com.garvatia.aino.data.model.UserLogOperation
import com.garvatia.aino.data.model.UserLogOrderColumn
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.UserLogFilter
import com.garvatia.aino.utils.firstDayTime
import com.garvatia.aino.utils.lastDayTime

import kotlinx.datetime.LocalDateTime

/**
 * Snapshots each mutable filter into a plain FilterItem and keys it by the filter's toString(), so
 * every lookup below must use that same string form.
 */
fun Map<UserLogFilter, FilterMutableItem>.getUserLogRequest(
    orderColumn: UserLogOrderColumn,
    dateRangeFilters: SourceDetailFilterState,
): UserLogListRequest = mapValues { FilterItem(it.value.filterType.value, it.value.value.value, it.value.secondValue.value) }
    .mapKeys { it.key.toString() }
    .toMutableMap().let { filters ->
        // An unknown operation name is treated as no operation filter
        val operation = with(filters[UserLogFilter.Operation.toString()]) {
            this?.value?.let { runCatching { UserLogOperation.valueOf(it) }.getOrNull() }
        }
        // A missing start or end date leaves that bound null rather than defaulting it.
        val fromDate = dateRangeFilters.startDate?.let { LocalDateTime(it, firstDayTime) }
        val toDate = dateRangeFilters.endDate?.let { LocalDateTime(it, lastDayTime) }
        // BETWEEN is set only when both ends exist; a one-sided range still sends its single date
        // but leaves the type null.
        val type = if (fromDate != null && toDate != null) FilterType.BETWEEN else null
        UserLogListRequest(
            null,
            null,
            orderColumn = orderColumn,
            fromDate = fromDate,
            toDate = toDate,
            type = type,
            user = with(filters[UserLogFilter.User.toString()]) {
                // An absent User filter yields a null user.
                this?.value
            },
            userFilter = filters.getFilterType(UserLogFilter.User),
            operation = operation,
            title = with(filters[UserLogFilter.Title.toString()]) {
                this?.value
            },
            titleFilter = filters.getFilterType(UserLogFilter.Title),
            description = with(filters[UserLogFilter.Description.toString()]) {
                this?.value
            },
            descriptionFilter = filters.getFilterType(UserLogFilter.Description),
        )
    }
