package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AinoBottomSheetDismissAction
import com.garvatia.aino.kmp.ui.component.DetailHeaderBadgeItem
import com.garvatia.aino.kmp.ui.component.DetailHeaderCard
import com.garvatia.aino.kmp.ui.component.MyTab
import com.garvatia.aino.kmp.ui.model.TabItem
import com.garvatia.aino.kmp.ui.utils.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Scaffold body of the salary view: the tab row on top and the pager below it.
@Composable
private fun SalaryViewPagerContent(
    pagerState: PagerState,
    tabList: List<TabItem>,
    coroutineScope: CoroutineScope,
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    record: OperationSalaryRequest?,
    isLoading: Boolean,
    onDocumentClick: (Long) -> Unit,
    selectedRow: MutableState<Int?>,
    paddingValues: PaddingValues,
) {
    // The scaffold padding keeps the tabs and pager clear of the bars around them.
    Column(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
        // The tab callback is remembered on the scope and pager state so MyTab keeps one lambda
        // across recompositions. animateScrollToPage suspends, so it runs in a launched coroutine.
        MyTab(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp, vertical = 10.dp)
                .testTag("salary-view-tabs"),
            pagerState.currentPage,
            tabList,
            isScrollable = false,
            onTabSelected = remember(coroutineScope, pagerState) {
                { index: Int -> coroutineScope.launch { pagerState.animateScrollToPage(index) } }
            },
        )
        // The pager scope and page index are passed through, so salaryPagerPage decides what each
        // page shows.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize().testTag("salary-view-pager"),
        ) { page ->
            salaryPagerPage(
                isRefreshing,
                onRefresh,
                record,
                isLoading,
                onDocumentClick,
                selectedRow,
                this,
                page,
            )
        }
    }
}

// Bottom sheet content that shows the details of the selected salary row.
@Composable
private fun ColumnScope.SalaryRowSheetContent(
    record: OperationSalaryRequest?,
    onContactClick: (Long) -> Unit,
    selectedRow: MutableState<Int?>,
    dismiss: AinoBottomSheetDismissAction,
) {
    // The selected index can be null or lie outside the current rows, for example after the record
    // reloads with fewer rows. getOrNull then yields null instead of throwing.
    val row = selectedRow.value?.let { record?.rows?.getOrNull(it) }
    // If either the record or the row is missing, the sheet renders nothing.
    if (record != null && row != null) {
        SalaryEmployeeDetails(
            row,
            record.settings,
            remember(dismiss) { { dismiss() } },
            onContactClick,
        )
    }
}

// Header card of the salary details with the document badge and, if locked, the locked badge.
@Composable
private fun SalaryDetailsHeader(record: OperationSalaryRequest, isLoading: Boolean) {
    // A null payroll number shows as "-".
    DetailHeaderCard(
        "${stringResource(TextKey.number)} ${stringResource(TextKey.payroll)}: ${record.number ?: "-"}",
        buildList {
            add(
                DetailHeaderBadgeItem(
                    stringResource(TextKey.salary_document),
                    MaterialTheme.colorScheme.onPrimaryContainer,
                    MaterialTheme.colorScheme.primaryContainer,
                )
            )
            // The locked badge is added after the document badge, so the document badge always
            // comes first.
            if (record.isLocked) {
                add(
                    DetailHeaderBadgeItem(
                        stringResource(TextKey.salary_locked),
                        MaterialTheme.colorScheme.onErrorContainer,
                        MaterialTheme.colorScheme.errorContainer,
                    )
                )
            }
        },
        isLoading,
        Modifier.testTag("salary-view-header"),
    )
}
