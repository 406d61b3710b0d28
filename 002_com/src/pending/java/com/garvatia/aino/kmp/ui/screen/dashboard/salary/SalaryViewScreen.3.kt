package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.CalendarBlank
import com.adamglin.phosphoricons.duotone.Hash
import com.adamglin.phosphoricons.duotone.Note
import com.adamglin.phosphoricons.duotone.Wrench
import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AdaptiveDetailsLayout
import com.garvatia.aino.kmp.ui.component.DetailSpecItem
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.kmp.ui.utils.rememberBalanceRowPagingItems
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.utils.DateTimeFormat

@Composable
private fun SalaryDetailsContent(
    record: OperationSalaryRequest,
    isLoading: Boolean,
    onDocumentClick: (Long) -> Unit,
) {
    // Blank or missing values show "-" so no row renders empty.
    val specs = listOf(
        DetailSpecItem(
            label = stringResource(TextKey.date),
            value = getDateFormatCompose(record.date, DateTimeFormat.DD_MN_YYYY),
            icon = PhosphorIcons.Duotone.CalendarBlank,
        ),
        DetailSpecItem(
            label = stringResource(TextKey.details),
            value = record.description.ifBlank { "-" },
            icon = PhosphorIcons.Duotone.Note,
        ),
        DetailSpecItem(
            label = stringResource(TextKey.project),
            value = record.projectName.ifBlank { "-" },
            icon = PhosphorIcons.Duotone.Wrench,
        ),
        DetailSpecItem(
            label = stringResource(TextKey.accounting_journal_entry),
            value = record.documentNumber?.toString() ?: "-",
            icon = PhosphorIcons.Duotone.Hash,
            // Only clickable when the salary has a journal entry document.
            onClick = record.documentId?.let { id -> { onDocumentClick(id) } },
        ),
    )
    // Per-account totals come first, then the grand total. The grand total is dropped when
    // salaryTotalSpec returns null.
    val totals = salaryAccountSpecs(record.rows, record.settings) +
        listOfNotNull(salaryTotalSpec(record.rows, record.settings))

    // This header is shared by the narrow and medium layouts.
    val header: @Composable () -> Unit = {
        SalaryDetailsHeader(record = record, isLoading = isLoading)
    }
    // Narrow screens merge details and totals into one group under the header. Medium screens show
    // the header with details, and the wide pane shows only the totals.
    AdaptiveDetailsLayout(
        modifier = Modifier.testTag("salary-view-profile"),
        narrow = {
            DetailProfileStack(
                header = header,
                groups = listOf(specs + totals),
            )
        },
        mediumPrimary = {
            DetailProfileStack(
                header = header,
                groups = listOf(specs),
            )
        },
        widePrimary = {
            DetailProfileStack(
                groups = listOf(totals),
            )
        },
    )
}

@Composable
private fun SalaryEmployeesContent(
    record: OperationSalaryRequest,
    onRefresh: () -> Unit,
    onRowClick: (Int) -> Unit,
) {
    // Rows are paired with their position so each item carries a key and index for the row click.
    // Loading is always false because every row is already in the record.
    val rows = rememberBalanceRowPagingItems(
        items = record.rows.mapIndexed { index, row -> index to row },
        isLoading = false,
    )
    // The position serves as the item key. Loading more only triggers a refresh, since no further
    // page exists.
    Table(
        itemsPaging = rows,
        key = { it.first },
        columns = mutableListOf(),
        viewType = ListViewType.LIST,
        modifier = Modifier
            .fillMaxSize()
            .testTag("salary-view-employees"),
        state = rememberLazyListState(),
        onRefresh = onRefresh,
        onLoadMore = onRefresh,
        emptyContent = stringResource(TextKey.salary_no_rows),
        isReorderable = false,
        itemContent = { (index, row) ->
            SalaryEmployeeRow(
                record = record,
                index = index,
                row = row,
                onClick = { onRowClick(index) },
            )
        },
    )
}
