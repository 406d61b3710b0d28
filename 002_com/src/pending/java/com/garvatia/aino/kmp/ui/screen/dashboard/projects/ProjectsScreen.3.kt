package com.garvatia.aino.kmp.ui.screen.dashboard.projects

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Alignment.Companion.CenterVertically
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.ProjectItemResponse
import com.garvatia.aino.kmp.ui.component.AinoButton
import com.garvatia.aino.kmp.ui.component.AinoDialog
import com.garvatia.aino.kmp.ui.component.Chip
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.kmp.ui.component.Icon
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.ProjectFilter
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.util.StringsHelper
import aino.shared.generated.resources.Res
import aino.shared.generated.resources.ic_delete_icon
import aino.shared.generated.resources.ic_edit_icon

// A blank query clears the name filter.
private fun Map<ProjectFilter, FilterMutableItem>.applyProjectNameFilter(query: String) {
    get(ProjectFilter.Name)?.apply {
        // If the map has no Name entry, nothing changes. The match type is set to CONTAINS even
        // when clearing, so the next non-blank query matches substrings.
        filterType.value = FilterType.CONTAINS
        value.value = query.ifBlank { null }
    }
}

@Composable
fun ProjectListItemContent(
    item: ProjectItemResponse,
    onDeleteClick: (Long) -> Unit = {},
    onClick: (ProjectItemResponse) -> Unit = {},
    onEditClick: (ProjectItemResponse) -> Unit = {},
    canEditProject: Boolean = true,
    canDeleteProject: Boolean = true,
    isSelectScreen: Boolean = false,
) = with(item) {
    // This flag controls the delete dialog. It is local to this item, so each row confirms its own
    // deletion.
    val showMenu = remember { mutableStateOf(false) }
    // The click lambda is remembered with onClick and item as keys, so a new one is created only
    // when either of them changes.
    ClickBox(
        modifier = Modifier.fillMaxWidth(),
        onClick = remember(onClick, item) { { onClick(item) } }
    ) {
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1 gives the title the leftover width after the icons and chip. A long title
            // is cut to one line with an ellipsis instead of pushing the actions off screen.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = CenterVertically) {
                    Text(
                        modifier = Modifier.weight(1f),
                        text = title.orEmpty(),
                        style = AinoTheme.typography.body1,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // The edit and delete actions are hidden on the select screen, where a tap should only
            // pick the project.
            if (canEditProject && !isSelectScreen) Box(
                Modifier
                    .clip(RoundedCornerShape(50))
                    .clickable { onEditClick(this@with) },
            ) {
                Icon(
                    resource = Res.drawable.ic_edit_icon,
                    contentDescription = null,
                    tint = AinoTheme.color.dark.copy(alpha = 0.8f),
                    modifier = Modifier.padding(8.dp),
                )
            }
            // The chip appears only for projects that are not active.
            if (!isProjectActive) Chip(
                text = StringsHelper.projectActionMenuReopen,
                style = AinoTheme.typography.caption.copy(color = AinoTheme.color.invoiceStatus),
                background = AinoTheme.color.envoiceStatusChipBackground,
            )
            Spacer(Modifier.width(8.dp))
            // Tapping delete only opens the confirmation dialog. The delete callback runs only
            // after the user confirms there.
            if (canDeleteProject && !isSelectScreen) Box(
                Modifier
                    .clip(RoundedCornerShape(50))
                    .clickable { showMenu.value = true },
            ) {
                Icon(
                    resource = Res.drawable.ic_delete_icon,
                    contentDescription = null,
                    tint = AinoTheme.color.dark.copy(alpha = 0.8f),
                    modifier = Modifier.padding(8.dp),
                )
            }
        }
        Spacer(Modifier.height(24.dp))
        AinoDialog(showMenu) {
            Column(verticalArrangement = Arrangement.Center) {
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = StringsHelper.customerActionMenuDeleteConfirm,
                    color = AinoTheme.color.dark,
                    style = AinoTheme.typography.title2,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(16.dp))
                LazyColumn(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    item {
                        // The dialog is closed before onDeleteClick receives the project id, so it
                        // does not stay open while the caller handles the delete.
                        AinoButton(
                            onClick = {
                                showMenu.value = false
                                onDeleteClick(id)
                            },
                            contentColor = AinoTheme.color.buttonTextError,
                            containerColor = AinoTheme.color.errorBgColor,
                        ) {
                            Text(
                                text = StringsHelper.customerActionMenuDeleteConfirmYes,
                                style = AinoTheme.typography.button
                            )
                        }
                    }
                    item {
                        // Choosing no only closes the dialog and calls nothing.
                        AinoButton(
                            onClick = {
                                showMenu.value = false
                            },
                            contentColor = AinoTheme.color.textColor,
                            containerColor = AinoTheme.color.unselectedTabColor,
                        ) {
                            Text(
                                text = StringsHelper.customerActionMenuDeleteConfirmNo,
                                style = AinoTheme.typography.button
                            )
                        }
                    }
                }
            }
        }
    }
}
