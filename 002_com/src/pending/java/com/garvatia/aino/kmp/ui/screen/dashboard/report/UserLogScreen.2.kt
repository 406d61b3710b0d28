package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.UserLogItemResponse
import com.garvatia.aino.data.model.UserLogOrderColumn
import com.garvatia.aino.kmp.ui.component.isLessThanOrEqualTo
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.localizedTitle
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.model.columns.UserLogFilter
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop

/**
 * All list data, filters and sort order come in as parameters, and every change goes back out
 * through the callbacks. Only the open/closed flags of the popups are kept here.
 */
@Composable
private fun UserLogContent(
    userLogList: LazyPagingItems<UserLogItemResponse>,
    filters: Map<Filter, FilterMutableItem>,
    dateRangeFilters: SourceDetailFilterState,
    businessValue: BusinessValue,
    orderColumn: UserLogOrderColumn,
    listViewType: ListViewType,
    onBackClick: () -> Unit,
    onFilterDone: (Map<Filter, FilterMutableItem>) -> Unit,
    onDateRangeFiltersChange: (SourceDetailFilterState) -> Unit,
    onRefresh: () -> Unit,
    onSortClick: (UserLogOrderColumn) -> Unit,
    onViewChangeClick: (ListViewType) -> Unit
) {
    // The flags are passed down as MutableState so the content can open these popups and the
    // popups can close themselves.
    val showFilterBottomSheet = remember { mutableStateOf(false) }
    val popupSortShow = remember { mutableStateOf(false) }
    val datePickerExpanded = remember { mutableStateOf(false) }
    val windowSizeClass = LocalWindowSize.current
    // The MD width itself still counts as compact.
    val isCompact = windowSizeClass.width.isLessThanOrEqualTo(WindowType.MD)
    // The sheet always offers every UserLogFilter entry. Only the values in filters are preset,
    // and the edited map is handed to onFilterDone.
    FilterBottomSheet(
        expanded = showFilterBottomSheet,
        filterList = UserLogFilter.entries.toMutableList(),
        filters = filters,
        onFilterDone = onFilterDone
    )
    // The full-size surface background fills the side margins once screenContentMaxWidth narrows
    // the centered Scaffold.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // innerPadding is forwarded so the content starts below the top bar.
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth(),
            containerColor = MaterialTheme.colorScheme.surface,
            topBar = {
                userLogContentLambda30(onBackClick)
            }) { innerPadding ->
            userLogContentLambda31(
                userLogList,
                listViewType,
                onRefresh,
                isCompact,
                dateRangeFilters,
                datePickerExpanded,
                businessValue,
                onDateRangeFiltersChange,
                showFilterBottomSheet,
                popupSortShow,
                orderColumn,
                onSortClick,
                onViewChangeClick,
                innerPadding
            )
        }
    }
}

/**
 * Whitespace-only titles also count as missing.
 */
@Composable
fun UserLogItemResponse.operationText(): String {
    // Falls back to the localized operation name when no title was sent
    return operationTitle.ifBlank { operation.localizedTitle() }
}
