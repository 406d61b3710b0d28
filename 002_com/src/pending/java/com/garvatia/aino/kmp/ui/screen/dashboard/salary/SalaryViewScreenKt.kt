package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.CalendarBlank
import com.adamglin.phosphoricons.duotone.Note
import com.adamglin.phosphoricons.duotone.User
import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.data.model.SalaryFieldKind
import com.garvatia.aino.data.model.SalaryRowRequest
import com.garvatia.aino.data.model.SalarySettingsResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AdaptiveDetailsLayout
import com.garvatia.aino.kmp.ui.component.DetailSpecItem
import com.garvatia.aino.kmp.ui.component.DetailSpecsCard
import com.garvatia.aino.kmp.ui.component.DetailStatusHeader
import com.garvatia.aino.kmp.ui.component.DetailsScaffold
import com.garvatia.aino.kmp.ui.component.ScrollColumn
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.utils.stringResource

@Composable
private fun SalaryDetailsContent(
    record: OperationSalaryRequest,
    isLoading: Boolean,
    onDocumentClick: (Long) -> Unit,
) {
    // Built once so that the compact and wide layouts show the same header with the same click and
    // loading state.
    val header: @Composable () -> Unit = {
        DetailStatusHeader(
            item = record.salaryActionItem().detailStatusHeaderItem(),
            modifier = Modifier.fillMaxWidth(),
            onClick = { onDocumentClick(record.docId) },
            isLoading = isLoading,
        )
    }
    // The six items are split into two fixed groups: the first three go to the specs card and the
    // last three to the totals card.
    val amounts = record.settings.detailSpecItems(record.rows)
    val specs = listOf(
        amounts.number,
        amounts.date,
        amounts.issue,
    )
    val totals = listOf(
        amounts.docId,
        amounts.payDay,
        amounts.settlement,
    )
    // Single column: everything stacked; wide layout: header and specs beside the totals.
    AdaptiveDetailsLayout(
        compact = {
            header()
            DetailSpecsCard(
                specs = specs,
                modifier = Modifier.testTag("salary-view-specs"),
            )
            DetailSpecsCard(
                specs = totals,
                modifier = Modifier.testTag("salary-view-totals"),
            )
        },
        start = {
            header()
            DetailSpecsCard(
                specs = specs,
                modifier = Modifier.testTag("salary-view-specs"),
            )
        },
        end = {
            DetailSpecsCard(
                specs = totals,
                modifier = Modifier.testTag("salary-view-totals"),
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
    // Rows are keyed by their position, so two identical rows stay distinct. The test tag and the
    // click callback use that same index, so it must match the position in record.rows.
    Table(
        items = record.rows.mapIndexed { index, row -> index to row },
        key = { it.first },
        onRefresh = onRefresh,
    ) { (index, row) ->
        SalaryEmployeeCard(
            row = row,
            settings = record.settings,
            modifier = Modifier.testTag("salary-view-employee:$index"),
            onClick = { onRowClick(index) },
        )
    }
}

@Composable
private fun SalaryEmployeeDetails(
    row: SalaryRowRequest,
    settings: SalarySettingsResponse,
    onBack: () -> Unit,
    onContactClick: (Long) -> Unit,
) {
    DetailsScaffold(onBack = onBack) {
        ScrollColumn {
            // A blank description is shown as "-". The total line is added only when
            // salaryTotalSpec returns non-null.
            DetailSpecsCard(
                specs = listOf(
                    DetailSpecItem(
                        label = stringResource(TextKey.contact),
                        value = row.contactName,
                        leadingIcon = PhosphorIcons.Duotone.User,
                        onClick = { onContactClick(row.contactId) },
                    ),
                    DetailSpecItem(
                        label = stringResource(TextKey.details),
                        value = row.description.ifBlank { "-" },
                        leadingIcon = PhosphorIcons.Duotone.Note,
                    ),
                ) + listOfNotNull(salaryTotalSpec(listOf(row), settings, empty = true)),
            )
            SalaryFieldKind.entries.forEach { kind ->
                val specs = salaryAccountSpecs(listOf(row), settings, kind, empty = true)
                // Kinds with no specs for this row get no card. EARNING is titled payments and
                // every other kind deductions.
                if (specs.isNotEmpty()) {
                    DetailSpecsCard(
                        specs = specs,
                        title = stringResource(
                            if (kind == SalaryFieldKind.EARNING) TextKey.payments else TextKey.deductions,
                        ),
                    )
                }
            }
            // Money extras are left out here. Trailing zeros are stripped before plain printing,
            // so 10.00 becomes 1E+1 and then prints as "10", not "1E+1".
            val extraSpecs = SalaryExtra.entries
                .filterNot(SalaryExtra::money)
                .map { extra ->
                    DetailSpecItem(
                        label = stringResource(extra.title),
                        value = extra.value(row).stripTrailingZeros().toPlainString(),
                        leadingIcon = PhosphorIcons.Duotone.CalendarBlank,
                    )
                }
            // If no non-money extras exist, no card is shown.
            if (extraSpecs.isNotEmpty()) DetailSpecsCard(specs = extraSpecs)
        }
    }
}
