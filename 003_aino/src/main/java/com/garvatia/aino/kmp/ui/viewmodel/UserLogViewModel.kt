/*
 * Holds the user-log screen's sort order, date range and per-column filters as Compose state, and
 * turns them into a paged list from the repository. userLogDataPaging reads all of this state
 * inside snapshotFlow, so any change to it builds a new UserLogListRequest through
 * getUserLogRequest. flatMapLatest then drops the previous paging stream, and cachedIn shares the
 * current one within viewModelScope. The update methods only replace state, and the reload follows
 * from that.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.UserLogItemResponse
import com.garvatia.aino.data.model.UserLogOrderColumn
import com.garvatia.aino.kmp.data.repository.UserLogRepository
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.UserLogFilter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import com.garvatia.aino.data.model.UserLogListRequest
import com.garvatia.aino.data.model.UserLogOperation
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.utils.firstDayTime
import com.garvatia.aino.utils.lastDayTime
import kotlinx.datetime.LocalDateTime

class UserLogViewModel(
    private val userLogRepository: UserLogRepository
) : ViewModel() {
    /**
     * Starts at DATE_DESC. Because snapshotFlow reads it, updateOrderColumn alone is enough to
     * re-query.
     */
    val orderColumn: MutableState<UserLogOrderColumn> = mutableStateOf(UserLogOrderColumn.DATE_DESC)

    val dateRangeFilters: MutableState<SourceDetailFilterState> = mutableStateOf(SourceDetailFilterState())

    /**
     * Operation starts at EQUALS and the other three columns at CONTAINS. As a snapshot state map,
     * adding or clearing entries also triggers a new request.
     */
    val filterConfigs: MutableMap<UserLogFilter, FilterMutableItem> =
        mutableStateMapOf(
            UserLogFilter.User to FilterMutableItem(mutableStateOf(FilterType.CONTAINS)),
            UserLogFilter.Operation to FilterMutableItem(mutableStateOf(FilterType.EQUALS)),
            UserLogFilter.Title to FilterMutableItem(mutableStateOf(FilterType.CONTAINS)),
            UserLogFilter.Description to FilterMutableItem(mutableStateOf(FilterType.CONTAINS)),
        )

    /**
     * The filterType, value and secondValue states read in getUserLogRequest are observed too, so
     * editing a single filter also reloads.
     */
    val userLogDataPaging: Flow<PagingData<UserLogItemResponse>> =
        snapshotFlow { filterConfigs.getUserLogRequest(orderColumn.value, dateRangeFilters.value) }
            .flatMapLatest { request ->
                userLogRepository.getUserLogData(request)
            }.cachedIn(viewModelScope)

    fun updateOrderColumn(orderColumn: UserLogOrderColumn) {
        this.orderColumn.value = orderColumn
    }

    fun updateDateRangeFilters(filters: SourceDetailFilterState) {
        dateRangeFilters.value = filters
    }

    /**
     * Replaces the whole map instead of merging: columns missing from filterValues are dropped,
     * and any key that is not a UserLogFilter is ignored.
     */
    fun updateFilters(filterValues: Map<Filter, FilterMutableItem>) {
        filterConfigs.clear()
        filterValues.forEach { (filter, value) ->
            if (filter is UserLogFilter) {
                filterConfigs[filter] = value
            }
        }
    }
}

/**
 * Copies each filter's current state into a FilterItem keyed by the filter's toString, then looks
 * each column up by that same string. A column with no entry yields a null value.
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
        // Pairing the start date with firstDayTime and the end date with lastDayTime lets the
        // range take in both boundary days.
        val fromDate = dateRangeFilters.startDate?.let { LocalDateTime(it, firstDayTime) }
        val toDate = dateRangeFilters.endDate?.let { LocalDateTime(it, lastDayTime) }
        // BETWEEN is set only when both ends exist. With one end, that date is still sent, but
        // dateFilterType stays null.
        val type = if (fromDate != null && toDate != null) FilterType.BETWEEN else null
        UserLogListRequest(
            null,
            null,
            orderColumn = orderColumn,
            date = fromDate,
            secondDate = toDate,
            dateFilterType = type,
            userName = with(filters[UserLogFilter.User.toString()]) {
                // Only the first value is passed for user, title and description. Their
                // secondValue is not sent.
                this?.value
            },
            userNameFilterType = filters.getFilterType(UserLogFilter.User),
            operation = operation,
            title = with(filters[UserLogFilter.Title.toString()]) {
                this?.value
            },
            titleFilterType = filters.getFilterType(UserLogFilter.Title),
            description = with(filters[UserLogFilter.Description.toString()]) {
                this?.value
            },
            descriptionFilterType = filters.getFilterType(UserLogFilter.Description),
        )
    }
