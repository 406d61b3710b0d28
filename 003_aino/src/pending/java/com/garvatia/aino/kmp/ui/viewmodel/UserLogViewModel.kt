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

class UserLogViewModel(
    private val userLogRepository: UserLogRepository
) : ViewModel() {
    val orderColumn: MutableState<UserLogOrderColumn> = mutableStateOf(UserLogOrderColumn.DATE_DESC)

    val dateRangeFilters: MutableState<SourceDetailFilterState> = mutableStateOf(SourceDetailFilterState())

    /**
     * A snapshot state map, so adding, replacing or clearing entries re-triggers the paging
     * request below; Operation starts as EQUALS, the text columns as CONTAINS.
     */
    val filterConfigs: MutableMap<UserLogFilter, FilterMutableItem> =
        mutableStateMapOf(
            UserLogFilter.User to FilterMutableItem(mutableStateOf(FilterType.CONTAINS)),
            UserLogFilter.Operation to FilterMutableItem(mutableStateOf(FilterType.EQUALS)),
            UserLogFilter.Title to FilterMutableItem(mutableStateOf(FilterType.CONTAINS)),
            UserLogFilter.Description to FilterMutableItem(mutableStateOf(FilterType.CONTAINS)),
        )

    /**
     * Any change to the filter map, order or date range emits a new request; flatMapLatest cancels
     * the previous paging stream, and cachedIn keeps loaded pages within viewModelScope.
     */
    val userLogDataPaging: Flow<PagingData<UserLogItemResponse>> =
        snapshotFlow { getUserLogRequest(filterConfigs, orderColumn.value, dateRangeFilters.value) }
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
     * Replaces rather than merges: filters absent from filterValues, including the defaults, are
     * dropped, and keys that are not UserLogFilter are ignored.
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
