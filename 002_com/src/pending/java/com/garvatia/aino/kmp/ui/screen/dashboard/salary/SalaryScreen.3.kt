package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import aino.composeapp.generated.resources.Res
import aino.composeapp.generated.resources.copy_salary
import aino.composeapp.generated.resources.ic_copy_2
import aino.composeapp.generated.resources.navigationContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.SalaryItemResponse
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.kmp.ui.component.ClickRing
import com.garvatia.aino.kmp.ui.component.ContactListItem
import com.garvatia.aino.kmp.ui.component.MoreMenuItem
import com.garvatia.aino.kmp.ui.theme.LocalCalendar
import com.garvatia.aino.kmp.ui.theme.colorResource
import org.jetbrains.compose.resources.stringResource

/**
 * The default selectedIds is a new list on every call and is not remembered. Selection only
 * persists when the caller passes a list it keeps, and sharing one list lets a single selection
 * switch every item into selection mode.
 */
@Composable
fun SalaryListItemContent(
    item: SalaryItemResponse,
    calendarType: CalendarType = LocalCalendar.current,
    selectedIds: SnapshotStateList<Long> = mutableStateListOf(),
    onEditClick: (id: Long?) -> Unit = {},
    onDeleteClick: (id: Long?) -> Unit = {},
    onCopyClick: (id: Long) -> Unit = {},
    canCopySalary: Boolean = true,
    canEditSalary: Boolean = true,
    canDeleteSalary: Boolean = true,
    onClick: (SalaryItemResponse) -> Unit = {},
) {
    // Menu open state is remembered per item, so it survives recomposition until dismissed or an
    // action runs.
    val showMenu = remember { mutableStateOf(false) }
    // Toggles whether this item is in the selection
    val onCheckBoxClick: () -> Unit = {
        if (!selectedIds.contains(item.id)) selectedIds.add(item.id) else selectedIds.remove(item.id)
    }

    // While selectedIds holds any id, the list is in selection mode. A tap then toggles this item
    // instead of calling onClick, and the rounded shape with a square bottom-end corner marks the
    // item. Once the last id is removed, taps open the item again.
    ClickBox(
        modifier = Modifier
            .fillMaxWidth(),
        shape = if (selectedIds.isNotEmpty()) RoundedCornerShape(
            topEnd = 22.dp,
            topStart = 22.dp,
            bottomStart = 22.dp,
            bottomEnd = 0.dp,
        ) else null,
        onClick = {
            if (selectedIds.isEmpty()) onClick(item)
            else onCheckBoxClick()
        }
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            verticalAlignment = Alignment.Top
        ) {
            ContactListItem(
                modifier = Modifier
                    .weight(1f),
                title = item.receiverName,
                image = item.image,
                startDp = selectedIds.size,
            ) {
                // The checkbox appears only in selection mode. It uses the same toggle as a row
                // tap, so both stay in step with selectedIds.
                if (selectedIds.isNotEmpty())
                    Checkbox(
                        checked = selectedIds.contains(item.id),
                        onCheckedChange = {
                            onCheckBoxClick()
                        },
                    )
            }
            Box(
                modifier = Modifier
                    .padding(end = 16.dp),
                contentAlignment = Alignment.Center
            ) {
                ClickRing(
                    isRound = true,
                    onClick = {
                        showMenu.value = true
                    },
                ) {
                    Image(
                        modifier = Modifier
                            .padding(8.dp)
                            .size(24.dp),
                        imageVector = Icons.Rounded.MoreVert,
                        contentDescription = "more",
                        colorFilter = ColorFilter.tint(colorResource(Res.color.navigationContent)),
                    )
                }
                // Every action closes the menu after calling its callback, so it never stays open
                // over a dialog or screen the callback opens. canCopySalary controls both whether
                // the copy entry is shown and whether it is enabled.
                MoreMenuItem(
                    expanded = showMenu.value,
                    can1Visible = { canCopySalary },
                    can1Enabled = { canCopySalary },
                    onDismissRequest = { showMenu.value = false },
                    onClickEdit = {
                        onEditClick(item.id)
                        showMenu.value = false
                    },
                    canEditVisible = canEditSalary,
                    onClickDelete = {
                        onDeleteClick(item.id)
                        showMenu.value = false
                    },
                    canDeleteVisible = canDeleteSalary,
                    showMenu1 = stringResource(Res.string.copy_salary),
                    menu1 = Res.drawable.ic_copy_2,
                    onClickMenu1 = {
                        onCopyClick(item.id)
                        showMenu.value = false
                    }
                )
            }
        }
    }
}
