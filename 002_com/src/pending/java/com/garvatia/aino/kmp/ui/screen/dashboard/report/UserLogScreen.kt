package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.navigation.NavHostController
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.UserLogOrderColumn
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.extentions.HandlePagingError
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.utils.defaultListViewTypeForPlatform
import com.garvatia.aino.kmp.ui.viewmodel.UserLogViewModel
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.platform.getPlatform
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun UserLogScreen(
    viewModel: UserLogViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesHelper: PreferencesHelper = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject(),
) {
    val filters = viewModel.filterConfigs
    val dateRangeFilters by viewModel.dateRangeFilters
    val coroutineScope = rememberCoroutineScope()
    val defaultOrderColumn = UserLogOrderColumn.DATE_DESC
    val defaultListViewType = defaultListViewTypeForPlatform(getPlatform())
    // A blank or unknown stored name falls back to the default view type
    val listViewType = preferencesHelper
        .getString(preferencesFKeys.userLogListViewType, defaultListViewType.name)
        .collectAsState(initial = defaultListViewType.name)
        .value
        .let { preferenceValue ->
            if (preferenceValue.isNullOrBlank()) defaultListViewType
            else runCatching { ListViewType.valueOf(preferenceValue) }.getOrDefault(defaultListViewType)
        }
    val initialisedDate = rememberSaveable { mutableStateOf(false) }
    val shouldRefreshOnResumeData = rememberSaveable { mutableStateOf(false) }
    val orderColumn = viewModel.orderColumn.value
    // Same fallback as the view type: a blank or unknown name gives DATE_DESC.
    val preferenceOrderColumn = preferencesHelper
        .getString(preferencesFKeys.userLogListSort, defaultOrderColumn.name)
        .collectAsState(initial = defaultOrderColumn.name)
        .value
        .let { preferenceValue ->
            if (preferenceValue.isNullOrBlank()) defaultOrderColumn
            else runCatching { UserLogOrderColumn.valueOf(preferenceValue) }.getOrDefault(defaultOrderColumn)
        }
    // Until the date range is set, an empty paging flow is shown
    val emptyPagingFlow = remember { flowOf(PagingData.empty<Any>()) }
    val userLogDataPaging = if (initialisedDate.value) viewModel.userLogDataPaging else emptyPagingFlow
    val userLogList = userLogDataPaging.collectAsLazyPagingItems()
    userLogList.HandlePagingError()

    // Runs with the default first, since collectAsState starts from it, then again once the stored
    // sort arrives.
    LaunchedEffect(preferenceOrderColumn) {
        viewModel.updateOrderColumn(preferenceOrderColumn)
    }

    // Only the first run sets the range; the flag is saved, so a range the user later picks is not
    // overwritten.
    LaunchedEffect(businessValue.financialYearStartDate, businessValue.financialYearEndDate) {
        if (!initialisedDate.value) {
            viewModel.updateDateRangeFilters(
                dateRangeFilters.copy(
                    businessValue.financialYearStartDate,
                    businessValue.financialYearEndDate,
                    null,
                    "",
                ),
            )
            // This switches the list from the empty flow to the view model's paging, so the first
            // query already has the financial year range.
            initialisedDate.value = true
        }
    }

    // Keyed on the paging items, which change when the empty flow is swapped for the real one, so
    // refresh always hits the current list.
    val refreshUserLogData = remember(userLogList) {
        {
            userLogList.refresh()
        }
    }

    // The first resume only arms the refresh; later resumes reload the list
    OnResume {
        if (shouldRefreshOnResumeData.value) {
            refreshUserLogData()
        } else {
            shouldRefreshOnResumeData.value = true
        }
    }

    // Every filter key must be a Filter, or the cast throws at composition.
    UserLogContent(
        userLogList = userLogList,
        filters = filters.mapKeys { it.key as Filter }.toMutableMap(),
        dateRangeFilters = dateRangeFilters,
        businessValue = businessValue,
        orderColumn = orderColumn,
        listViewType = listViewType,
        onBackClick = { browseNavController.navigateUp() },
        onQueryChange = viewModel::updateFilters,
        onDateRangeFilterChange = viewModel::updateDateRangeFilters,
        onRefresh = refreshUserLogData,
        onOrderColumnChange = { order ->
            viewModel.updateOrderColumn(order)
            coroutineScope.launch {
                // The sort is applied in the view model at once. Saving it makes the effect above
                // rerun with the same value.
                preferencesHelper.setString(preferencesFKeys.userLogListSort, order.name)
            }
        },
        onListViewTypeChange = { viewType ->
            coroutineScope.launch {
                // The view type is not held anywhere else, so the layout changes only when this
                // saved value comes back through the preference flow.
                preferencesHelper.setString(preferencesFKeys.userLogListViewType, viewType.name)
            }
        },
    )
}
