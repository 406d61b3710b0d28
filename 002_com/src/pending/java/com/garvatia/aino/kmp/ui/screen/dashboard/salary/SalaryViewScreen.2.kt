package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AinoBottomSheetDismissAction
import com.garvatia.aino.kmp.ui.component.AinoModalBottomSheet
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.TabItem
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import kotlinx.coroutines.launch

// Salary view content: sets up pager, tab, menu and bottom-sheet state and lays out the scaffold.
@Composable
fun SalaryViewContent(
    record: OperationSalaryRequest?,
    isLoading: Boolean,
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    onBack: () -> Unit,
    onContactClick: (Long) -> Unit,
    onDocumentClick: (Long) -> Unit,
    menuItems: List<PopUpMenuItem>,
    isExporting: Boolean = false,
) {
    // Page count is fixed at 2 and must match the two entries in tabList and the 0 and 1 branches
    // of the pager's `when`, or a page renders empty.
    val pagerState = rememberPagerState(pageCount = { 2 })
    val coroutineScope = rememberCoroutineScope()
    val showMenu = remember { mutableStateOf(false) }
    // Keyed on salaryId so a newly loaded record starts with no row selected, instead of reusing
    // an index from the previous record's payroll list.
    val selectedRow = remember(record?.salaryId) { mutableStateOf<Int?>(null) }
    val tabList = listOf(
        TabItem(stringResource(TextKey.profile)),
        TabItem(stringResource(TextKey.payroll)),
    )
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The outer column centers this width-capped scaffold on wide screens.
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth(),
            topBar = { salaryViewTopBar(onBack, isExporting, menuItems, showMenu) },
            containerColor = MaterialTheme.colorScheme.surface,
        ) { paddingValues ->
            salaryViewBody(
                pagerState,
                tabList,
                coroutineScope,
                isRefreshing,
                onRefresh,
                record,
                isLoading,
                onDocumentClick,
                selectedRow,
                paddingValues,
            )
        }
    }
    // The bottom sheet shows the selected payroll row and closes by clearing the selection.
    AinoModalBottomSheet(
        selectedRow.value != null,
        { selectedRow.value = null },
        containerColor = MaterialTheme.colorScheme.surface,
    ) { dismissAction ->
        salaryViewSheet(record, onContactClick, selectedRow, this, dismissAction)
    }
}

@Composable
private fun salaryViewTopBar(
    onBack: () -> Unit,
    isExporting: Boolean,
    menuItems: List<PopUpMenuItem>,
    showMenu: MutableState<Boolean>,
) {
    AinoTopAppBar(
        title = stringResource(TextKey.salary),
        leadingKey = IconKey.ArrowBack,
        onLeadingClick = onBack,
        menuContent = {
            if (isExporting) {
                // While exporting, the spinner replaces the overflow button, so the menu cannot be
                // opened until the export ends.
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(5.dp)
                        .size(28.dp),
                )
            } else {
                IconButton(onClick = { showMenu.value = true }) {
                    Icon(Icons.Default.MoreVert, contentDescription = null)
                }
            }
        },
        dropdownMenuContent = {
            DropdownMenu(
                expanded = showMenu.value,
                onDismissRequest = { showMenu.value = false },
            ) {
                // The menu is closed before the action runs, so it closes even when an item has a
                // null action.
                menuItems.forEach { item ->
                    DropdownMenuItem(
                        text = { Text(item.label) },
                        onClick = {
                            showMenu.value = false
                            item.action?.invoke()
                        },
                    )
                }
            }
        },
    )
}

@Composable
private fun salaryViewBody(
    pagerState: androidx.compose.foundation.pager.PagerState,
    tabList: List<TabItem>,
    coroutineScope: kotlinx.coroutines.CoroutineScope,
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    record: OperationSalaryRequest?,
    isLoading: Boolean,
    onDocumentClick: (Long) -> Unit,
    selectedRow: MutableState<Int?>,
    paddingValues: androidx.compose.foundation.layout.PaddingValues,
) {
    Column(modifier = Modifier.padding(paddingValues)) {
        // The indicator offset is the page plus the drag fraction, e.g. 0 + 0.5 places it halfway
        // between the two tabs during a swipe.
        AinoTabRow(
            selectedTabIndex = pagerState.currentPage,
            tabs = tabList,
            onTabSelected = { page ->
                coroutineScope.launch { pagerState.animateScrollToPage(page) }
            },
            pageOffsetProvider = { pagerState.currentPage + pagerState.currentPageOffsetFraction },
        )
        // weight(1f) gives the pager all height below the tab row. One refresh state covers both
        // pages.
        AinoHorizontalPager(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            state = pagerState,
            isRefreshing = isRefreshing,
            onRefresh = onRefresh,
        ) { page ->
            when (page) {
                0 -> ProfileTabContent(record, isLoading, onDocumentClick)
                // The payroll tab writes selectedRow, which opens the bottom sheet.
                1 -> PayrollTabContent(record, selectedRow)
            }
        }
    }
}

@Composable
private fun salaryViewSheet(
    record: OperationSalaryRequest?,
    onContactClick: (Long) -> Unit,
    selectedRow: MutableState<Int?>,
    columnScope: ColumnScope,
    dismissAction: AinoBottomSheetDismissAction,
) {
    // No selection maps to index -1, which getOrNull turns into null. An index past the end of
    // salaryItems (for example after a refresh shortens the list) also gives null instead of
    // throwing.
    val currentRow = record?.salaryItems?.getOrNull(selectedRow.value ?: -1)
    with(columnScope) {
        // With no valid row, the sheet shows only the bottom spacer.
        if (currentRow != null) {
            DetailGridItem(title = TextKey.salary, value = currentRow.salaryItemTitle)
            // The assignee name appears only when assigneeId is set and found in contactMap. The
            // click does nothing without an id.
            DetailGridItem(
                title = TextKey.assignee,
                value = currentRow.assigneeId?.let { record?.contactMap?.get(it)?.getDisplayName() },
                onClick = { currentRow.assigneeId?.let(onContactClick) },
            )
            DetailGridItem(title = TextKey.jobTitle, value = currentRow.jobTitle)
            // The amount is formatted only when present and is otherwise passed as null.
            DetailGridItem(title = TextKey.amount, value = currentRow.amount?.let { AmountFormatter.format(it) })
        }
        Spacer(Modifier.height(32.dp))
    }
}
