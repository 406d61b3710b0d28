/*
 * Shows a paged report of user log entries under a date-range field, a filter sheet and a
 * sort/view menu, as either cards or a table. UserLogScreen reads the list view type and sort
 * order from preferences. It seeds the view model's date range once from the business financial
 * year, and only then swaps an empty paging flow for the view model's flow. UserLogContent and
 * UserLogContentBody lay out the app bar, the filter row and the Table, and pass user actions back
 * up as callbacks. Filters, dates and sort go to the view model; sort and view type are also
 * written to preferences, whose flows feed them back into the screen. Rows and cards format each
 * UserLogItemResponse and show "-" where a field is blank.
 */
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
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.UserLogItemResponse
import com.garvatia.aino.kmp.ui.component.isLessThanOrEqualTo
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.localizedTitle
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.model.columns.UserLogFilter
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.component.FilterButton
import com.garvatia.aino.kmp.ui.component.ShowButton
import com.garvatia.aino.kmp.ui.component.SortDropDown
import com.garvatia.aino.kmp.ui.model.columns.UserLogSort
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.kmp.ui.component.MyBox
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.DatePickerDropdownMenu
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.DateSelectionMode
import com.garvatia.aino.kmp.ui.utils.stringResource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.RowContent
import androidx.compose.foundation.layout.RowScope
import sh.calvin.reorderable.ReorderableCollectionItemScope
import com.garvatia.aino.kmp.ui.model.columns.UserLogColumn
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.text.style.TextOverflow
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.regular.CalendarBlank
import com.garvatia.aino.platform.phosphorIconsBoldCaretEnd
import com.garvatia.aino.utils.toDateSlashString
import kotlinx.datetime.LocalDate
import androidx.compose.foundation.layout.BoxScope
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Clock
import com.adamglin.phosphoricons.regular.User
import com.garvatia.aino.kmp.ui.component.ListItemInfoFlowRow
import com.garvatia.aino.kmp.ui.component.ListItemInfoSegment
import com.garvatia.aino.kmp.ui.component.ListItemInfoSegmentContent
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.utils.getTimeFormat

/**
 * Stateful entry point that wires the view model, navigation and stored preferences into the
 * stateless UserLogContent; its defaults come from Koin and from LocalBrowseNavController, which
 * must be provided above this screen.
 */
@Composable
fun UserLogScreen(
    viewModel: UserLogViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesHelper: PreferencesHelper = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject(),
) {
    // The keys of this map are cast to Filter when passed down, and the copy handed to the content
    // is rebuilt on every recomposition.
    val filters = viewModel.filterConfigs
    // Read through delegation, so every use below sees the view model's current date range state.
    val dateRangeFilters by viewModel.dateRangeFilters
    // Scoped to this composition, so preference writes launched here are cancelled if the screen
    // leaves composition first.
    val coroutineScope = rememberCoroutineScope()
    // Used when no sort is stored yet, and also as the first value before the stored one arrives.
    val defaultOrderColumn = UserLogOrderColumn.DATE_DESC
    // The fallback view type depends on the running platform, so the same empty preference can
    // give different layouts on different platforms.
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
    // rememberSaveable keeps this flag across recreation, so the financial-year seeding below does
    // not overwrite a range the user already picked.
    val initialisedDate = rememberSaveable { mutableStateOf(false) }
    // Saved for the same reason, so a recreated screen does not treat its next resume as the first
    // one.
    val shouldRefreshOnResumeData = rememberSaveable { mutableStateOf(false) }
    // The sort shown in the menu comes from the view model, not from the preference value parsed
    // below.
    val orderColumn = viewModel.orderColumn.value
    // Parsed like the view type: a stored name that is not a UserLogOrderColumn constant makes
    // valueOf throw, and runCatching turns that into DATE_DESC.
    val preferenceOrderColumn = preferencesHelper
        .getString(preferencesFKeys.userLogListSort, defaultOrderColumn.name)
        .collectAsState(initial = defaultOrderColumn.name)
        .value
        .let { preferenceValue ->
            if (preferenceValue.isNullOrBlank()) defaultOrderColumn
            else runCatching { UserLogOrderColumn.valueOf(preferenceValue) }.getOrDefault(defaultOrderColumn)
        }
    // Until the date range is set, an empty paging flow is shown
    val emptyPagingFlow = remember { flowOf(PagingData.empty<UserLogItemResponse>()) }
    // Switching to the view model's flow changes the flow instance, so collectAsLazyPagingItems
    // starts collecting it and the first real page loads with the seeded date range.
    val userLogDataPaging = if (initialisedDate.value) viewModel.userLogDataPaging else emptyPagingFlow
    val userLogList = userLogDataPaging.collectAsLazyPagingItems()
    // Loading errors of this list are handed to HandlePagingError on every composition.
    userLogList.HandlePagingError()

    // Runs first with DATE_DESC from the initial value of collectAsState, then again whenever the
    // stored sort emits a different value, pushing it into the view model.
    LaunchedEffect(preferenceOrderColumn) {
        viewModel.updateOrderColumn(preferenceOrderColumn)
    }

    // Keyed on both financial-year dates, but the guard lets only the first run seed the range;
    // later changes of those dates leave the user's range alone.
    LaunchedEffect(businessValue.financialYearStartDate, businessValue.financialYearEndDate) {
        if (!initialisedDate.value) {
            // Copies the current state with the year's start and end dates as its first two
            // arguments, null and an empty string as the next two, the same shape
            // onDateRangeSelected uses.
            viewModel.updateDateRangeFilters(
                dateRangeFilters.copy(
                    businessValue.financialYearStartDate,
                    businessValue.financialYearEndDate,
                    null,
                    "",
                ),
            )
            // Set after the update so this effect never seeds again, and so the paging flow above
            // switches from the empty flow to the real one.
            initialisedDate.value = true
        }
    }

    // Remembered per LazyPagingItems instance, so the same lambda object reaches OnResume and the
    // Table until the list instance changes.
    val refreshUserLogData = remember(userLogList) {
        {
            userLogList.refresh()
        }
    }

    // The first resume only arms the refresh; later resumes reload the list
    OnResume {
        // A refresh reloads the list from the first page with the filters the view model already
        // holds.
        if (shouldRefreshOnResumeData.value) {
            refreshUserLogData()
        } else {
            shouldRefreshOnResumeData.value = true
        }
    }

    // State flows down and every user action comes back through these callbacks; the content keeps
    // only its own open and closed flags.
    UserLogContent(
        userLogList = userLogList,
        filters = filters.mapKeys { it.key as Filter }.toMutableMap(),
        dateRangeFilters = dateRangeFilters,
        businessValue = businessValue,
        orderColumn = orderColumn,
        listViewType = listViewType,
        onBackClick = { browseNavController.navigateUp() },
        onFilterDone = viewModel::updateFilters,
        onDateRangeFiltersChange = viewModel::updateDateRangeFilters,
        onRefresh = refreshUserLogData,
        onSortClick = { order ->
            viewModel.updateOrderColumn(order)
            coroutineScope.launch {
                // Writing the preference makes its flow emit, which runs the LaunchedEffect above
                // and sets the same order again in the view model.
                preferencesHelper.setString(preferencesFKeys.userLogListSort, order.name)
            }
        },
        onViewChangeClick = { viewType ->
            coroutineScope.launch {
                // The view type is not kept in the view model; the new value reaches the UI only
                // when the preference flow emits it back.
                preferencesHelper.setString(preferencesFKeys.userLogListViewType, viewType.name)
            }
        },
    )
}

/**
 * Stateless layout of the report; it owns three UI flags, for the filter sheet, the sort popup and
 * the date picker, kept with remember and not rememberSaveable, so all three close again after
 * recreation.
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
    val showFilterBottomSheet = remember { mutableStateOf(false) }
    val popupSortShow = remember { mutableStateOf(false) }
    val datePickerExpanded = remember { mutableStateOf(false) }
    val windowSizeClass = LocalWindowSize.current
    // Compact when the window width class is at most MD; it only narrows the date field, to 240 dp
    // instead of 360 dp.
    val isCompact = windowSizeClass.width.isLessThanOrEqualTo(WindowType.MD)
    // Composed outside the Column and shown while showFilterBottomSheet is true; the filter button
    // sets that flag and onFilterDone receives the edited map.
    FilterBottomSheet(
        show = showFilterBottomSheet,
        filterList = UserLogFilter.entries.toMutableList(),
        filter = filters,
        onFilterChange = onFilterDone
    )
    // The full-width Column centres the Scaffold horizontally when screenContentMaxWidth makes it
    // narrower than the screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The Scaffold's inner padding is passed to the body, so the filter row and the table
        // start below the app bar.
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth(),
            containerColor = MaterialTheme.colorScheme.surface,
            topBar = {
                UserLogContentAppBar(onBackClick)
            }) { innerPadding ->
            UserLogContentBody(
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
 * Shared by the card and the table row, so both show the same operation text for one entry.
 */
@Composable
fun UserLogItemResponse.operationText(): String {
    // Falls back to the localized operation name when no title was sent
    return operationTitle.ifBlank { operation.localizedTitle() }
}

// Action buttons row (filter, sort and view-change controls) of the user log report.
@Composable
private fun UserLogActionButtons(
    showFilterBottomSheet: MutableState<Boolean>,
    popupSortShow: MutableState<Boolean>,
    orderColumn: UserLogOrderColumn,
    listViewType: ListViewType,
    onSortClick: (column: UserLogOrderColumn) -> Unit,
    onViewChangeClick: (listViewType: ListViewType) -> Unit,
) {
    // The 8 dp spacers keep a gap before each button, including a gap from the date field on its
    // left.
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
    ) {
        Spacer(Modifier.width(8.dp))
        // Only flips the shared flag; UserLogContent composes the FilterBottomSheet that reacts to
        // it.
        FilterButton(onClick = { showFilterBottomSheet.value = true })

        Spacer(Modifier.width(8.dp))

        // The Box anchors the sort dropdown at the show button, so the popup opens from that
        // button.
        Box(contentAlignment = Alignment.TopStart) {
            val onShowClickAction = {
                popupSortShow.value = true
            }
            ShowButton(onClick = onShowClickAction)

            // Both lists are rebuilt on every recomposition; only LIST and TABLE are offered as
            // view types.
            val sortList = UserLogSort.entries.toMutableList()
            val viewList = mutableListOf(ListViewType.LIST, ListViewType.TABLE)

            // SortDropDown works with the base OrderColumn type, so the current sort is passed as
            // an OrderColumn and each chosen column is cast back to UserLogOrderColumn before it
            // reaches the screen.
            SortDropDown(
                popupShow = popupSortShow,
                sortList = sortList,
                listViewTypeList = viewList,
                currentSort = orderColumn as OrderColumn,
                currentView = listViewType,
                onSortClick = { column -> onSortClick(column as UserLogOrderColumn) },
                onViewChangeClick = onViewChangeClick,
            )
        }
    }
}

/**
 * Tappable date-range field whose dropdown picker reports a start and an end date; a selection
 * closes the picker and hands a copied filter state upward.
 */
@Composable
private fun UserLogDateRangeFilter(
    modifier: Modifier,
    filters: SourceDetailFilterState,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    onFiltersChange: (SourceDetailFilterState) -> Unit,
) {
    Box(modifier = modifier) {
        // The click lambda is remembered per state object, so recompositions keep the same lambda
        // instance.
        ClickBox(
            modifier = Modifier
                .fillMaxWidth()
                .height(58.dp),
            15.dp,
            onClick = remember(datePickerExpanded) { { datePickerExpanded.value = true } },
        ) {
            UserLogDateRangeFilterRow(filters, businessValue)
        }
        // The range callback is remembered with filters among its keys, so a new selection always
        // copies the latest state and not one from an earlier composition.
        DatePickerDropdownMenu(
            expanded = datePickerExpanded,
            calendarType = businessValue.calendarType,
            startDate = filters.startDate,
            endDate = filters.endDate,
            selectionMode = DateSelectionMode.Range,
            onRangeSelected = remember(datePickerExpanded, onFiltersChange, filters) {
                { start, end ->
                    onDateRangeSelected(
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

/**
 * Card used when the Table is in list view; it wraps the shared entry content in a full-width
 * MyBox.
 */
@Composable
fun UserLogListItem(item: UserLogItemResponse) {
    MyBox(modifier = Modifier.fillMaxWidth()) {
        UserLogListItemContent(item)
    }
}

private val UserLogScreenOnSortChange: (
    UserLogViewModel,
    kotlinx.coroutines.CoroutineScope,
    PreferencesHelper,
    PreferencesFKeys,
    UserLogOrderColumn,
) -> Unit = { viewModel, scope, prefs, prefKeys, sort ->
    viewModel.updateOrderColumn(sort)
    scope.launch {
        saveUserLogSort(prefs, prefKeys, sort)
    }
    Unit
}

private val UserLogScreenOnListViewTypeChange: (
    kotlinx.coroutines.CoroutineScope,
    PreferencesHelper,
    PreferencesFKeys,
    ListViewType,
) -> Unit = { scope, prefs, prefKeys, type ->
    scope.launch { saveUserLogViewType(prefs, prefKeys, type) }
    Unit
}

/**
 * The title comes from TextKey.user_logs, and the back action is the navigateUp lambda from the
 * screen.
 */
@Composable
private fun UserLogContentAppBar(onBackClick: () -> Unit) {
    AppBar(
        title = stringResource(TextKey.user_logs),
        onBackClick = onBackClick,
    )
}

/**
 * An entry's id is its key, so items keep their identity when pages reload or shift.
 */
private val UserLogItemKey: (UserLogItemResponse) -> Any = { it.id }

// User log content: a filter row (date range and action buttons) above the log table.
@Composable
private fun UserLogContentBody(
    userLogList: LazyPagingItems<UserLogItemResponse>,
    listViewType: ListViewType,
    onRefresh: () -> Unit,
    isCompact: Boolean,
    dateRangeFilters: SourceDetailFilterState,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    onDateRangeFiltersChange: (SourceDetailFilterState) -> Unit,
    showFilterBottomSheet: MutableState<Boolean>,
    popupSortShow: MutableState<Boolean>,
    orderColumn: UserLogOrderColumn,
    onSortClick: (UserLogOrderColumn) -> Unit,
    onViewChangeClick: (ListViewType) -> Unit,
    paddingValues: PaddingValues
) {
    // The Scaffold padding is applied here, before the filter row, so nothing is drawn under the
    // app bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, end = 15.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight with fill false lets the date field shrink to make room for the buttons, but
            // never grow past its maximum width.
            UserLogDateRangeFilter(
                Modifier
                    .weight(1f, fill = false)
                    .widthIn(max = if (isCompact) 240.dp else 360.dp),
                dateRangeFilters,
                datePickerExpanded,
                businessValue,
                onDateRangeFiltersChange
            )
            UserLogActionButtons(
                showFilterBottomSheet,
                popupSortShow,
                orderColumn,
                listViewType,
                onSortClick,
                onViewChangeClick
            )
        }

        // The key lambda uses peek, which reads a loaded item without triggering a page load; an
        // entry not loaded yet is keyed by its index, so position 40 gets key 40 until its data
        // arrives.
        Table(
            modifier = Modifier.fillMaxSize(),
            list = userLogList,
            key = remember(userLogList) { { index: Int -> userLogList.peek(index)?.let(UserLogItemKey) ?: index } },
            columns = UserLogColumn.entries.toMutableList(),
            listViewType = listViewType,
            onRefresh = onRefresh,
            onRetry = remember(userLogList) { { userLogList.retry() } },
            listContent = { UserLogListItem(it) },
            tableHeader = { UserLogTableHeader() },
            tableRow = { index, item -> UserLogTableRow(index, item) },
            emptyTitle = stringResource(TextKey.no_user_logs_found),
        )
    }
}

// Date range filter row, with the helpers that handle date picker results
// and sort selection.
@Composable
private fun ColumnScope.UserLogDateRangeFilterRow(
    filters: SourceDetailFilterState,
    businessValue: BusinessValue
) {
    // A missing date shows "-", so an open-ended range is still drawn with both sides and the
    // caret between them.
    val start = filters.startDate?.toDateSlashString(businessValue.calendarType) ?: "-"
    val end = filters.endDate?.toDateSlashString(businessValue.calendarType) ?: "-"
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Icon(
            imageVector = PhosphorIcons.Regular.CalendarBlank,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // The weight gives the date texts all the space left of the icon, and each text is cut to
        // one line with an ellipsis.
        Row(
            modifier = Modifier
                .weight(1f)
                .padding(start = 15.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = start,
                color = MaterialTheme.colorScheme.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Icon(
                imageVector = phosphorIconsBoldCaretEnd,
                contentDescription = null,
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .size(16.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Text(
                text = end,
                color = MaterialTheme.colorScheme.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

/**
 * Closes the picker before reporting the change, then copies the filters with the chosen start and
 * end dates followed by null and an empty string, the same argument shape as the first-load
 * seeding in UserLogScreen.
 */
private fun onDateRangeSelected(
    datePickerExpanded: MutableState<Boolean>,
    onFiltersChange: (SourceDetailFilterState) -> Unit,
    filters: SourceDetailFilterState,
    start: LocalDate,
    end: LocalDate,
) {
    datePickerExpanded.value = false
    onFiltersChange(filters.copy(start, end, null, ""))
}

private fun onSortSelected(
    onSortClick: (UserLogOrderColumn) -> Unit,
    selectedOrder: OrderColumn
) {
    onSortClick(selectedOrder as UserLogOrderColumn)
}

// Content of one user log entry: title with operation badge, date/time/user info row and description.
@Composable
private fun BoxScope.UserLogListItemContent(item: UserLogItemResponse) {
    // Segments are built before the layout so the badge and the info row can be placed separately.
    val operationSegment = ListItemInfoSegment(
        text = item.operationText(),
        color = MaterialTheme.colorScheme.onSecondaryContainer,
        containerColor = MaterialTheme.colorScheme.secondaryContainer,
    )
    // A date that formats to a blank string shows "-" instead.
    val dateSegment = ListItemInfoSegment(
        text = item.date.getDateFormatCompose(
            DateTimeFormat.DD_MN_YYYY
        ).ifBlank { "-" },
        icon = PhosphorIcons.Regular.CalendarBlank,
    )
    val timeSegment = ListItemInfoSegment(
        text = item.date.getTimeFormat().ifBlank { "-" },
        icon = PhosphorIcons.Regular.Clock,
    )
    val userSegment = ListItemInfoSegment(
        text = item.userName.ifBlank { "-" },
        icon = PhosphorIcons.Regular.User,
    )

    Column(
        Modifier
            .fillMaxWidth()
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The title takes the remaining width and keeps 8 dp from the badge on its right.
        Row(
            Modifier.Companion.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Companion.CenterVertically
        ) {
            Text(
                text = item.title.ifBlank { "-" },
                modifier = Modifier.Companion
                    .weight(1f)
                    .padding(
                        end = 8.dp
                    ),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium
            )
            // The badge is capped at 180 dp, so a long operation name cannot push the title out of
            // the row.
            Box(
                modifier = Modifier.widthIn(max = 180.dp)
            ) {
                ListItemInfoSegmentContent(operationSegment)
            }
        }

        // Date, time and user are passed in this order to ListItemInfoFlowRow.
        ListItemInfoFlowRow(
            segments = listOf(
                dateSegment,
                timeSegment,
                userSegment,
            )
        )

        // The description is cut to two lines with an ellipsis, so one long entry cannot stretch
        // its card.
        Text(
            text = item.description.ifBlank { "-" },
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

// Header of the user log table: one cell per UserLogColumn, in the order of the row cells below.
@Composable
private fun RowScope.UserLogTableHeader() {
    // Only Description is marked last, matching the row, whose last cell is also Description.
    UserLogColumn.entries.forEach { column ->
        HeaderColumnContent(columnConfig = column, isLast = column == UserLogColumn.Description)
    }
}

/**
 * The row number is the zero-based index plus one, so index 0 shows "1". A blank cell shows "-".
 */
@Composable
private fun ReorderableCollectionItemScope.UserLogTableRow(index: Int, item: UserLogItemResponse) {
    RowContent {
        // The index comes from the Table, so the number follows the position in the paged list,
        // not the entry's id.
        RowColumnTextContent(text = "${index + 1}", columnConfig = UserLogColumn.Order)
        RowColumnTextContent(
            text = item.date.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD).ifBlank { "-" },
            columnConfig = UserLogColumn.Date
        )
        RowColumnTextContent(text = item.date.getTimeFormat().ifBlank { "-" }, columnConfig = UserLogColumn.Time)
        RowColumnTextContent(text = item.userName.ifBlank { "-" }, columnConfig = UserLogColumn.User)
        RowColumnTextContent(text = item.operationText(), columnConfig = UserLogColumn.Operation)
        RowColumnTextContent(text = item.title.ifBlank { "-" }, columnConfig = UserLogColumn.Title)
        RowColumnTextContent(
            text = item.description.ifBlank { "-" },
            columnConfig = UserLogColumn.Description,
            isLast = true
        )
    }
}
