package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.UserLogItemResponse
import com.garvatia.aino.data.model.UserLogOrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.kmp.ui.component.MyBox
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.DatePickerDropdownMenu
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.DateSelectionMode
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.UserLogViewModel
import com.garvatia.aino.platform.PreferencesHelper
import kotlinx.coroutines.launch

@Composable
private fun UserLogDateRangeFilter(
    modifier: Modifier,
    filters: SourceDetailFilterState,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    onFiltersChange: (SourceDetailFilterState) -> Unit,
) {
    Box(modifier = modifier) {
        // Keyed on the state holder, so the same click lambda survives recomposition. It only
        // opens the menu.
        ClickBox(
            modifier = Modifier
                .fillMaxWidth()
                .height(58.dp),
            15.dp,
            onClick = remember(datePickerExpanded) { { datePickerExpanded.value = true } },
        ) {
            userLogDateRangeFilterContent(filters, businessValue, this)
        }
        // filters is a remember key, so the callback is rebuilt when the filters change and never
        // builds on stale values.
        DatePickerDropdownMenu(
            expanded = datePickerExpanded,
            calendarType = businessValue.calendarType,
            startDate = filters.startDate,
            endDate = filters.endDate,
            selectionMode = DateSelectionMode.Range,
            onRangePicked = remember(datePickerExpanded, onFiltersChange, filters) {
                { start, end ->
                    userLogDateRangeFilterOnRangePicked(
                        datePickerExpanded,
                        onFiltersChange,
                        filters,
                        start,
                        end,
                    )
                }
            },
        )
    }
}

@Composable
fun UserLogListItem(item: UserLogItemResponse) {
    MyBox(modifier = Modifier.fillMaxWidth()) {
        userLogListItemContent(item, this)
    }
}

/**
 * Updates the view model before launching the write, so the list re-sorts at once. The preference
 * is saved later and is lost if the scope is cancelled first.
 */
private val UserLogScreenOnSortChange: (
    UserLogViewModel,
    kotlinx.coroutines.CoroutineScope,
    PreferencesHelper,
    PreferencesFKeys,
    UserLogOrderColumn,
) -> Unit = { viewModel, scope, prefs, prefKeys, sort ->
    viewModel.updateOrderColumn(sort)
    scope.launch {
        persistUserLogSort(prefs, prefKeys, sort)
    }
    Unit
}

/**
 * Only persists the chosen type. Nothing here updates the view model.
 */
private val UserLogScreenOnListViewTypeChange: (
    kotlinx.coroutines.CoroutineScope,
    PreferencesHelper,
    PreferencesFKeys,
    ListViewType,
) -> Unit = { scope, prefs, prefKeys, type ->
    scope.launch { persistUserLogViewType(prefs, prefKeys, type) }
    Unit
}

@Composable
private fun UserLogContentAppBar(onBackClick: () -> Unit) {
    AppBar(
        title = stringResource(TextKey.user_logs),
        onBackClick = onBackClick,
    )
}

/**
 * Items are identified by id, so ids must be unique wherever this serves as a lazy list key.
 */
private val UserLogItemKey: (UserLogItemResponse) -> Any = { it.id }
