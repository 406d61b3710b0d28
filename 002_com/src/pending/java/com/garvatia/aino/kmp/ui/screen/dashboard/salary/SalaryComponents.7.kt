package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.mapSaver
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.TextFieldValue
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Light
import com.adamglin.phosphoricons.light.DotsSixVertical
import com.garvatia.aino.data.model.SalarySettingsResponse
import com.garvatia.aino.kmp.ui.component.OperationRowDragHandle
import com.garvatia.aino.kmp.ui.component.RowColumnContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.model.TableColumn
import io.github.kormium.decimal.Decimal
import sh.calvin.reorderable.ReorderableCollectionItemScope

// Saves the amount fields as plain texts and restores them as text field values.
private val salaryAmountFieldsSaver = mapSaver(
    save = { fields: SnapshotStateMap<String, TextFieldValue> -> fields.mapValues { it.value.text } },
    restore = { saved ->
        mutableStateMapOf<String, TextFieldValue>().apply {
            // Values are the plain texts written by save; cursor and selection are not kept and
            // restart at the start.
            saved.forEach { (key, value) -> put(key, TextFieldValue(value as String)) }
        }
    },
)

// One row of the salary table: row number, employee, description, field amounts, extras and net.
@Composable
private fun ReorderableCollectionItemScope.SalaryTableRow(
    item: SalaryDisplayRow,
    settings: SalarySettingsResponse,
    hasActions: Boolean,
    columns: List<TableColumn>,
    onEdit: (Int) -> Unit,
    onMove: ((Int, Int) -> Unit)?,
    onCopy: (Int) -> Unit,
    onDelete: (Int) -> Unit,
) {
    val row = item.value
    RowContent(
        clickable = true,
        onClick = remember(onEdit, item) { { onEdit(item.index) } },
    ) {
        val values = listOf(
            (item.index + 1).toString(),
            row.contactName,
            row.description.ifBlank { "-" },
        ) + settings.fields.map { field ->
            (row.amounts.firstOrNull { it.fieldKey == field.key }?.amount ?: Decimal.ZERO)
                .formatCurrency(includePersianZeros = true)
        } + SalaryExtra.entries.map {
            if (it.money) {
                it.value(row).formatCurrency(includePersianZeros = true)
            } else {
                // Non-money extras show as plain numbers without trailing zeros, so 2.50 shows as
                // "2.5".
                it.value(row).stripTrailingZeros().toPlainString()
            }
        } + row.net(settings).formatCurrency(includePersianZeros = true)
        // Values map to columns by position: three fixed cells, one per settings field, one per
        // extra, then net, so columns needs at least that many entries or the lookup throws.
        values.forEachIndexed { index, value ->
            RowColumnTextContent(
                value,
                column = columns[index],
                isLast = !hasActions && index == values.lastIndex,
            )
        }
        if (hasActions) {
            // The actions cell takes the last column, so with actions the columns list holds one
            // more entry than the values.
            RowColumnContent(columns.last(), isLast = true) {
                // The drag handle appears only when moving is allowed; copy and delete show
                // whenever actions do.
                if (onMove != null) {
                    OperationRowDragHandle(
                        Modifier.testTag("salary-row-drag:${item.key}"),
                        PhosphorIcons.Light.DotsSixVertical,
                    )
                }
                SalaryRowActions(item.index, onCopy, onDelete)
            }
        }
    }
}

// One employee card of the salary list, with drag handle and row actions when allowed.
@Composable
private fun ReorderableCollectionItemScope.SalaryCardRow(
    item: SalaryDisplayRow,
    settings: SalarySettingsResponse,
    hasActions: Boolean,
    onEdit: (Int) -> Unit,
    onMove: ((Int, Int) -> Unit)?,
    onCopy: (Int) -> Unit,
    onDelete: (Int) -> Unit,
) {
    SalaryEmployeeCard(
        item.value,
        settings,
        Modifier.testTag("salary-card:${item.key}"),
        remember(onEdit, item) { { onEdit(item.index) } },
        MaterialTheme.colorScheme.surfaceContainerLow,
        MaterialTheme.colorScheme.surfaceContainer,
        if (!hasActions) {
            // A null slot leaves the card without an actions area.
            null
        } else {
            {
                if (onMove != null) {
                    OperationRowDragHandle(
                        Modifier.testTag("salary-card-drag:${item.key}"),
                        PhosphorIcons.Light.DotsSixVertical,
                    )
                }
                SalaryRowActions(item.index, onCopy, onDelete)
            }
        },
    )
}

private fun Modifier.confirmLabelSemantics(confirmLabel: String): Modifier =
    semantics { contentDescription = confirmLabel }
