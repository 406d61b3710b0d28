package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.SalaryRowRequest
import com.garvatia.aino.data.model.SalarySettingsResponse
import com.garvatia.aino.kmp.ui.component.DetailSpecItem
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.component.OperationRowDragHandle
import com.garvatia.aino.kmp.ui.component.OperationSummaryCard
import com.garvatia.aino.kmp.ui.component.OperationSummaryTotal
import com.garvatia.aino.kmp.ui.component.ScrollColumn
import com.garvatia.aino.kmp.ui.component.Table
import io.github.kormium.decimal.Decimal

@Composable
private fun SalaryRowsContent(
    rows: List<SalaryRowRequest>,
    settings: SalarySettingsResponse,
    readOnly: Boolean,
    onMove: ((Int, Int) -> Unit)?,
    onChange: (Int, SalaryRowRequest) -> Unit,
    onCopy: (Int) -> Unit,
    onDelete: (Int) -> Unit,
) {
    val displayRows = rows.mapIndexed { index, row -> SalaryDisplayRow(index, row) }
    // The action column is appended last, so it is the header column marked as last.
    val columns = salaryConfigurableColumns(settings) + SalaryActionColumn

    Table(
        items = displayRows,
        itemKey = { it.key },
        onMove = onMove,
        modifier = Modifier.testTag("salary-table"),
        header = {
            // The last header column is marked so it can drop its trailing divider.
            columns.forEachIndexed { index, column ->
                HeaderColumnContent(column = column, isLast = index == columns.lastIndex)
            }
        },
    ) { item ->
        SalaryConfigurableColumns(
            settings = settings,
            row = item.row,
            index = item.index,
            readOnly = readOnly,
            onChange = onChange,
        )
        TableCell(width = SalaryActionColumn.width, alignment = Alignment.Center) {
            Row(
                modifier = Modifier.padding(8.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The drag handle is only shown when rows can be reordered.
                if (onMove != null) {
                    // The tag includes the row key so each handle can be told apart.
                    OperationRowDragHandle(
                        modifier = Modifier.testTag("salary-table-drag:${item.key}"),
                    )
                }
                // The index is the row's position in rows, the same one passed to onChange, onCopy
                // and onDelete.
                SalaryRowActions(item.index, onCopy, onDelete)
            }
        }
    }
}

// Per-account totals over all rows, for fields and extras that have an account number.
private fun salaryAccountSpecs(
    rows: List<SalaryRowRequest>,
    settings: SalarySettingsResponse,
): List<DetailSpecItem> =
    settings.fields.mapNotNull { field ->
        if (settings.accountNumberByKey(field.key).isNullOrBlank()) return@mapNotNull null
        // A row may hold several amounts with the same field key; all of them are added.
        val amountOf: (SalaryRowRequest) -> Decimal = { row ->
            row.amounts
                .filter { amount -> amount.fieldKey == field.key }
                .fold(Decimal.ZERO) { sum, value -> sum + value.amount }
        }
        // A total of exactly zero is dropped, so a field whose amounts cancel out (500 and -500)
        // gets no line.
        rows.fold(Decimal.ZERO) { total, row -> total + amountOf(row) }
            .takeIf { it != Decimal.ZERO }
            ?.let { amount -> DetailSpecItem(field.title, amount.formatAino()) }
    } +
        settings.extras.mapNotNull { extra ->
            if (settings.accountNumberByKey(extra.key).isNullOrBlank()) return@mapNotNull null
            val valueOf: (SalaryRowRequest) -> Decimal = { extra.value(it) }
            rows.fold(Decimal.ZERO) { total, row -> total + valueOf(row) }
                .takeIf { it != Decimal.ZERO }
                ?.let { DetailSpecItem(extra.label, it.formatAino()) }
        }

// Sum of the net salary of all rows.
private fun salaryTotalSpec(
    rows: List<SalaryRowRequest>,
    settings: SalarySettingsResponse,
): DetailSpecItem? {
    val netOf: (SalaryRowRequest) -> Decimal = { it.net(settings) }
    // Null for an empty list, so no total of zero is shown when there are no rows.
    return DetailSpecItem(
        label = "جمع کل حقوق",
        value = rows.fold(Decimal.ZERO) { sum, row -> sum + netOf(row) }.formatAino(),
    ).takeIf { rows.isNotEmpty() }
}

@Composable
private fun SalarySummary(
    rows: List<SalaryRowRequest>,
    settings: SalarySettingsResponse,
    modifier: Modifier = Modifier,
    horizontalPadding: Dp = 16.dp,
) {
    // Both values are recomputed only when the hash code of rows or settings changes.
    val summaryRows = remember(rows.hashCode(), settings.hashCode()) {
        salaryAccountSpecs(rows, settings)
    }
    val total = remember(rows.hashCode(), settings.hashCode()) {
        // The total is kept only when at least one account line exists, so rows whose fields and
        // extras have no account number show no summary at all, not even the net total.
        salaryTotalSpec(rows, settings)?.takeIf { summaryRows.isNotEmpty() }
    }

    if (summaryRows.isNotEmpty() || total != null) {
        ScrollColumn(modifier = modifier, horizontalPadding = horizontalPadding) {
            OperationSummaryCard(
                summaryRows,
                Modifier.testTag("salary-summary-accounts"),
            )
            if (total != null) {
                OperationSummaryTotal(
                    total.label,
                    total.value,
                    Modifier.testTag("salary-summary-total"),
                )
            }
        }
    }
}
