package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportFilter
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportSort
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import com.garvatia.aino.kmp.ui.viewmodel.AccountTransactionsViewModel
import kotlinx.datetime.LocalDate

// The list-style parts the account transactions screen lays its ledger out with, each handing on
// to the settled components.

/**
 * The app bar; the account transactions screen reloads through its pull-to-refresh, so the bar
 * offers no refresh of its own.
 */
@Composable
fun AinoTopBar(
    showRefresh: Boolean,
    title: String,
    modifier: Modifier = Modifier,
    onBack: () -> Any,
    actions: @Composable () -> Unit = {},
) = AppBar(modifier = modifier, title = title, showBackButton = true, onBackClick = { onBack() }, showMoreButton = true, moreButtons = actions)

/**
 * The overflow button and its menu; the button spins while [isLoading] and is off unless [isEnable].
 */
@Composable
fun AinoPopUpMenu(
    isMenuVisible: MutableState<Boolean>,
    items: List<PopUpMenuItem>,
    modifier: Modifier = Modifier,
    isLoading: Boolean = false,
    isEnable: Boolean = true,
) {
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        AppBarButton(
            onClick = { isMenuVisible.value = true },
            icon = DotsTwoOutlineVerticalBold,
            iconSize = 20.dp,
            isLoading = isLoading,
            enabled = isEnable,
        )
        MyPopupMenu(items, isMenuVisible.value) { isMenuVisible.value = false }
    }
}

/**
 * The account transactions filters: the date range and project of the view model's filters, then
 * the filter sheet and sort buttons. The financial year's dates stand while no date is chosen.
 */
@Composable
private fun AccountTransactionsFilters(
    compact: Boolean,
    isVisibleDate: MutableState<Boolean>,
    startDate: LocalDate?,
    endDate: LocalDate?,
    viewModel: AccountTransactionsViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    orderMutableState: LedgerReportOrderColumn,
) {
    val topFilters = viewModel.filters.value
    DateRangeProjectFilters(
        modifier = if (compact) Modifier.fillMaxWidth() else Modifier,
        datePickerExpanded = isVisibleDate,
        startDate = topFilters.startDate ?: startDate,
        endDate = topFilters.endDate ?: endDate,
        projectId = topFilters.projectId,
        projectName = topFilters.projectName,
        onDateSelected = { start, end -> viewModel.updateFilters(topFilters.copy(startDate = start, endDate = end)) },
        onProjectSelected = { id, name -> viewModel.updateFilters(topFilters.copy(projectId = id, projectName = name)) },
        onClearProject = { viewModel.updateFilters(topFilters.copy(projectId = null, projectName = "")) },
    ) {
        ViewTabActionButtons(
            dropdownMenu = compact,
            config = ViewTabActionConfig(
                showFilters = showFilterSheet,
                showSortMenu = showSort,
                sortOptions = LedgerReportSort.entries.toMutableList(),
                currentSort = orderMutableState,
                currentView = ListViewType.LIST,
                onSortChange = { viewModel.updateOrderColumn(it as LedgerReportOrderColumn) },
                onViewChange = {},
                listViewTypes = mutableListOf(ListViewType.LIST),
            )
        )
    }
}

/**
 * The filters in the top bar; on compact widths they show while [isCompactVisible].
 */
@Composable
fun FiltersButton(
    isCompactWidth: Boolean,
    isCompactVisible: Boolean,
    onCompactVisibleChange: (Boolean) -> Unit,
    filters: MutableList<LedgerReportFilter>,
    accountId: Long,
    startDate: LocalDate?,
    endDate: LocalDate?,
    viewModel: AccountTransactionsViewModel,
    isVisibleDate: MutableState<Boolean>,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    orderMutableState: LedgerReportOrderColumn,
    selectedFilter: Map<LedgerReportFilter, FilterMutableItem>,
) {
    if (!isCompactWidth || isCompactVisible) {
        AccountTransactionsFilters(
            isCompactWidth, isVisibleDate, startDate, endDate, viewModel, showFilterSheet, showSort, orderMutableState
        )
    }
}

/**
 * The filters as the first row of the list.
 */
@Composable
fun FiltersRow(
    isPortrait: Boolean,
    isVisibleDate: MutableState<Boolean>,
    accountId: Long,
    startDate: LocalDate?,
    endDate: LocalDate?,
    viewModel: AccountTransactionsViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    orderMutableState: LedgerReportOrderColumn,
    selectedFilter: Map<LedgerReportFilter, FilterMutableItem>,
) = AccountTransactionsFilters(isPortrait, isVisibleDate, startDate, endDate, viewModel, showFilterSheet, showSort, orderMutableState)

/**
 * Pull-to-refresh around [content].
 */
@Composable
fun AinoSwipeContainer(onRefresh: () -> Unit, content: @Composable () -> Unit) =
    PlatformPullToRefreshBox(isRefreshing = false, onRefresh = onRefresh) { content() }

/**
 * [content] with a spinner in [loadingColor] over it while [isLoading].
 */
@Composable
fun AinoLoading(
    modifier: Modifier = Modifier,
    isLoading: Boolean,
    loadingColor: Color = MaterialTheme.colorScheme.primary,
    content: @Composable () -> Unit,
) {
    Box(modifier = modifier.fillMaxSize()) {
        content()
        if (isLoading) CircularProgressIndicator(color = loadingColor, modifier = Modifier.align(Alignment.Center))
    }
}

/**
 * The screen's surface behind [content].
 */
@Composable
fun AinoBackground(content: @Composable () -> Unit) {
    Box(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface)) { content() }
}

/**
 * A card on the lowest container tone, padded inside unless [withPadding] is off.
 */
@Composable
fun AinoCard(withPadding: Boolean = true, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Card(modifier = modifier, colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLowest)) {
        Box(modifier = if (withPadding) Modifier.padding(12.dp) else Modifier) { content() }
    }
}

/**
 * Body text of the list rows.
 */
@Composable
fun BaseText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.onSurface,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign? = null,
) = Text(
    text = text, modifier = modifier, color = color, maxLines = maxLines, overflow = overflow, fontWeight = fontWeight,
    textAlign = textAlign, style = MaterialTheme.typography.bodyMedium
)

/**
 * A table cell as wide as [columns] equal columns, its content placed at [alignment].
 */
@Composable
fun RowScope.TableCell(columns: Int = 1, alignment: Alignment.Vertical = Alignment.CenterVertically, content: @Composable () -> Unit) {
    Box(modifier = Modifier.weight(columns.toFloat()).align(alignment), contentAlignment = Alignment.CenterEnd) { content() }
}
