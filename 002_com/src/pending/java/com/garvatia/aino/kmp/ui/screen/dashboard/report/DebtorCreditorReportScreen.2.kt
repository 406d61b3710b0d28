package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.bold.Check
import com.adamglin.phosphoricons.regular.X
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.DebtorCreditorReportDisplayType
import com.garvatia.aino.kmp.ui.component.RowColumnIconContent
import com.garvatia.aino.kmp.ui.component.DateRangeProjectFilters
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.DebtorCreditorReportColumn
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import kotlinx.datetime.LocalDate

@Composable
private fun RowScope.DebtorCreditorBooleanCell(
    value: Boolean,
    column: DebtorCreditorReportColumn
) {
    val icon = if (value) PhosphorIcons.Bold.Check else PhosphorIcons.Regular.X
    // A true value shows a bold check on olive green and a false value shows a regular X on
    // rosewood. Each icon colour is the on-container colour of its background.
    RowColumnIconContent(
        icon = icon,
        iconColor = if (value) LocalColorScheme.current.onOliveGreenContainer else LocalColorScheme.current.onRosewoodContainer,
        backgroundColor = if (value) LocalColorScheme.current.oliveGreenContainer else LocalColorScheme.current.rosewoodContainer,
        column = column
    )
}

/**
 * This composable holds no filter state. Every change goes to onFiltersChange as a full copy of
 * topFilters with only the edited fields replaced.
 */
@Composable
private fun DebtorCreditorTopFilters(
    modifier: Modifier,
    topFilters: SourceDetailFilterState,
    displayType: DebtorCreditorReportDisplayType,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    onFiltersChange: (SourceDetailFilterState) -> Unit,
    onDisplayTypeChange: (DebtorCreditorReportDisplayType) -> Unit
) {
    // Each callback is remembered with topFilters as a key, so it copies the current filters.
    // Without that key, a change would be built from stale filters and undo earlier edits.
    DateRangeProjectFilters(
        modifier = modifier,
        datePickerExpanded = datePickerExpanded,
        calender = businessValue.calendarType,
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        projectId = topFilters.projectId,
        projectName = topFilters.projectName,
        onDateSelected = remember(onFiltersChange, topFilters) {
            { startDate: LocalDate, endDate: LocalDate ->
                onFiltersChange(
                    topFilters.copy(
                        startDate = startDate,
                        endDate = endDate
                    )
                )
            }
        },
        onProjectSelected = remember(onFiltersChange, topFilters) {
            { projectId: Long, projectName: String ->
                onFiltersChange(
                    topFilters.copy(
                        projectId = projectId,
                        projectName = projectName
                    )
                )
            }
        },
        onClearProject = remember(onFiltersChange, topFilters) {
            {
                // The project id and name are cleared together, so a stale name never shows with
                // no project selected.
                onFiltersChange(
                    topFilters.copy(
                        projectId = null,
                        projectName = ""
                    )
                )
            }
        },
        additionalContent = {
            FilterChip(
                selected = displayType == DebtorCreditorReportDisplayType.INVOICE,
                onClick = {
                    onDisplayTypeChange(DebtorCreditorReportDisplayType.INVOICE)
                },
                label = {
                    Text(text = Translation.invoiceNumber.string())
                },
                leadingIcon = if (displayType == DebtorCreditorReportDisplayType.INVOICE) {
                    {
                        // The check only marks the selected chip, and the chip label already names
                        // the option, so no content description is given.
                        Icon(
                            imageVector = PhosphorIcons.Bold.Check,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp)
                        )
                    }
                } else {
                    // A null leadingIcon leaves the unselected chip without an icon.
                    null
                }
            )
            FilterChip(
                selected = displayType == DebtorCreditorReportDisplayType.CUSTOMER,
                onClick = {
                    onDisplayTypeChange(DebtorCreditorReportDisplayType.CUSTOMER)
                },
                label = {
                    Text(text = Translation.customer.string())
                },
                leadingIcon = if (displayType == DebtorCreditorReportDisplayType.CUSTOMER) {
                    {
                        Icon(
                            imageVector = PhosphorIcons.Bold.Check,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp)
                        )
                    }
                } else {
                    // Tapping an already selected chip sends the same type again and never
                    // deselects it.
                    null
                }
            )
        }
    )
}
