package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.CurrencyCircleDollar
import com.garvatia.aino.data.model.SalaryRowRequest
import com.garvatia.aino.data.model.SalarySettingsResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.DetailSpecItem
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.utils.rememberBalanceRowPagingItems
import com.garvatia.aino.kmp.ui.utils.stringResource
import io.github.kormium.decimal.Decimal

/**
 * Returns null when the total is hidden, so callers must handle a missing spec item. The figure is
 * shown without currency or decimals but with the unit.
 */
@Composable
fun salaryTotalSpec(
    rows: List<SalaryRowRequest>,
    settings: SalarySettingsResponse,
    includeZero: Boolean = false
): DetailSpecItem? {
    // Every row is totalled under the same settings, so the sum follows the configured fields.
    val total = rows.sumSalary { row -> row.salaryRowTotal(settings) }
    // A non-positive total is hidden unless explicitly requested
    if (!includeZero && total <= Decimal.ZERO) return null
    return DetailSpecItem(
        name = stringResource(TextKey.sum),
        value = formatCurrency(
            number = total,
            withCurrency = false,
            withUnit = true,
            withDecimal = false
        ),
        icon = PhosphorIcons.Duotone.CurrencyCircleDollar
    )
}

@Composable
fun SalaryRowsContent(
    rows: List<SalaryRowRequest>,
    settings: SalarySettingsResponse,
    table: Boolean,
    onEdit: (Int) -> Unit,
    onDelete: ((Int) -> Unit)? = null,
    onCopy: ((Int) -> Unit)? = null,
    modifier: Modifier = Modifier,
    listState: LazyListState = rememberLazyListState(),
    tableState: LazyListState = rememberLazyListState(),
    rowKeys: List<Long> = rows.indices.map { it.toLong() },
    onMove: ((Int, Int) -> Unit)? = null
) {
    // rowKeys must hold at least one entry per row, or this index throws. By default each row's
    // key is its position, so rows 0..2 get keys 0, 1, 2.
    val displayRows = rows.mapIndexed { index, row -> SalaryDisplayRow(index, row, rowKeys[index]) }
    val tableRows = displayRows.rememberBalanceRowPagingItems(false)
    // onEdit is required, so it does not count here. Only optional callbacks decide whether the
    // operation column exists.
    val hasActions = onCopy != null || onDelete != null || onMove != null
    // Column count is 3 fixed, plus one per settings field, plus one per SalaryExtra entry, plus
    // total, plus an optional operation column. With two fields and actions, that is 3 + 2 +
    // extras + 1 + 1.
    val columns = buildList {
        add(SalaryRowColumn(title = "#", width = 60))
        add(SalaryRowColumn(title = stringResource(TextKey.contact), width = 200, flex = true))
        add(SalaryRowColumn(title = stringResource(TextKey.description), width = 220, flex = true))
        settings.fields.forEach { field -> add(SalaryRowColumn(title = field.name, width = 150)) }
        SalaryExtra.entries.forEach { add(SalaryRowColumn(title = stringResource(it.title), width = 150)) }
        add(SalaryRowColumn(title = stringResource(TextKey.total), width = 150))
        if (hasActions) add(SalaryRowColumn(title = stringResource(TextKey.operation), width = 120))
    }.toMutableList()
    // The header and every table row get the same columns list, which keeps the cells aligned with
    // their titles.
    Table(
        items = tableRows,
        columns = columns,
        viewType = if (table) ListViewType.TABLE else ListViewType.LIST,
        listState = listState,
        tableState = tableState,
        modifier = modifier.testTag("salary-rows"),
        spacing = 0.dp,
        keyProvider = { row -> salaryRowKey(row) },
        header = {
            salaryRowsTableHeader(columns = columns)
        },
        tableRow = { _, row ->
            salaryRowItem(
                row = row.row,
                settings = settings,
                onEdit = onEdit,
                onDelete = onDelete,
                onCopy = onCopy,
                onMove = onMove,
                hasActions = hasActions,
                index = row.index,
                isTable = true,
                columns = columns
            )
        },
        rowActions = { row ->
            salaryRowActions(
                row = row.row,
                settings = settings,
                onEdit = onEdit,
                onDelete = onDelete,
                onCopy = onCopy,
                onMove = onMove,
                hasActions = hasActions
            )
        },
        onMove = onMove,
        loadingRows = false,
        showFooter = false,
        emptyTitle = stringResource(TextKey.salary_no_rows),
        emptyDescription = stringResource(TextKey.salary_no_rows_description)
    )
}
