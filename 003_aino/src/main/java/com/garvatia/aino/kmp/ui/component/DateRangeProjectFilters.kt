package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.material3.AssistChip
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.CalendarBlank
import com.adamglin.phosphoricons.duotone.Wrench
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.regular.XCircle
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.DatePickerDropdownMenu
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.DateSelectionMode
import com.garvatia.aino.kmp.ui.screen.dashboard.projects.ProjectChooseScreen
import com.garvatia.aino.kmp.ui.theme.LocalCalendar
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.utils.toDateSlashString
import kotlinx.datetime.LocalDate

/**
 * The top filters of a report: a date range chip that opens the range picker ([datePickerExpanded]),
 * a project chip that opens the project list, with a clear button once a project is chosen, and
 * the caller's [additionalContent] after them.
 */
@Composable
fun DateRangeProjectFilters(
    modifier: Modifier = Modifier,
    datePickerExpanded: MutableState<Boolean>,
    calendarType: CalendarType = LocalCalendar.current,
    startDate: LocalDate?,
    endDate: LocalDate?,
    projectId: Long?,
    projectName: String,
    onDateSelected: (LocalDate, LocalDate) -> Unit,
    onProjectSelected: (Long, String) -> Unit,
    onClearProject: () -> Unit,
    showProjectFilter: Boolean = true,
    additionalContent: @Composable RowScope.() -> Unit = { },
) {
    FlowRow(modifier.fillMaxWidth().padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Box {
            AssistChip(
                onClick = { datePickerExpanded.value = true },
                label = { Text("${startDate?.toDateSlashString(calendarType) ?: "-"}  —  ${endDate?.toDateSlashString(calendarType) ?: "-"}") },
                leadingIcon = { Icon(PhosphorIcons.Regular.CalendarBlank, null, Modifier.size(18.dp)) },
            )
            DatePickerDropdownMenu(
                expanded = datePickerExpanded,
                calendarType = calendarType,
                startDate = startDate,
                endDate = endDate,
                selectionMode = DateSelectionMode.Range,
                onRangeSelected = onDateSelected,
            )
        }
        if (showProjectFilter) {
            val projectMenu = remember { mutableStateOf(false) }
            Box {
                AssistChip(
                    onClick = { projectMenu.value = true },
                    label = { Text(projectName.ifBlank { stringResource(TextKey.project) }) },
                    leadingIcon = { Icon(PhosphorIcons.Duotone.Wrench, null, Modifier.size(18.dp)) },
                    trailingIcon = if (projectId == null) null else {
                        {
                            IconButton(onClick = onClearProject, modifier = Modifier.size(24.dp)) {
                                Icon(PhosphorIcons.Regular.XCircle, null, Modifier.size(18.dp))
                            }
                        }
                    },
                )
                if (projectMenu.value) {
                    ProjectMenu(projectMenu) { id, name -> onProjectSelected(id, name) }
                }
            }
        }
        additionalContent()
    }
}

@Composable
private fun ProjectMenu(expanded: MutableState<Boolean>, onSelected: (Long, String) -> Unit) {
    // The form pickers' project chooser, in a box of fixed size as they give it: the menu measures
    // its content's intrinsic size, which a lazy list can't answer.
    DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
        Box(Modifier.requiredWidth(260.dp).requiredHeight(400.dp)) {
            ProjectChooseScreen(
                expanded = expanded.value,
                searchText = "",
                onProjectSelected = { project ->
                    expanded.value = false
                    onSelected(project.id, project.name)
                },
                viewModelKey = "DateRangeProjectFilters",
            )
        }
    }
}
