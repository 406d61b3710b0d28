package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.kmp.ui.component.ClickBox

// One contact row. While any row is selected, a click toggles the selection instead of opening the contact.
@Composable
fun ContactListItemContent(
    item: ContactItemResponse,
    selectedIds: SnapshotStateList<Long> = mutableStateListOf(),
    onClick: (ContactItemResponse) -> Unit = {},
    onEditClick: (Long) -> Unit = {},
    onDeleteClick: (Long) -> Unit = {},
    onPinClick: (ContactItemResponse) -> Unit = {},
    onUnpinClick: (ContactItemResponse) -> Unit = {},
    onShowClick: (ContactItemResponse) -> Unit = {},
    onHideClick: (ContactItemResponse) -> Unit = {},
    canEditContact: Boolean = true,
    canDeleteContact: Boolean = true,
    canPinContact: Boolean = true,
    isSelectScreen: Boolean = false,
) {
    val showMenu = remember { mutableStateOf(false) }
    // Adds the id only when absent and removes it otherwise, so the list never holds the same id
    // twice. Emptying the list ends selection mode for every row sharing it.
    val onCheckBoxClick = remember(selectedIds, item) {
        {
            if (!selectedIds.contains(item.id)) {
                selectedIds.add(item.id)
            } else {
                selectedIds.remove(item.id)
            }
        }
    }
    // The list is checked at click time. An empty list opens the contact, while any selection
    // turns the click into a toggle, so the first selection must come from a checkbox.
    val onItemClick = remember(selectedIds, onClick, item, onCheckBoxClick) {
        {
            if (selectedIds.isEmpty()) onClick.invoke(item)
            else onCheckBoxClick.invoke()
        }
    }
    // A non-empty selection gives every row a shape with the bottom-end corner left square.
    ClickBox(
        modifier = Modifier.fillMaxWidth(),
        shape = if (selectedIds.isNotEmpty()) RoundedCornerShape(
            topStart = 22.dp, topEnd = 22.dp,
            bottomStart = 22.dp, bottomEnd = 0.dp
        ) else null,
        onClick = onItemClick
    ) {
        // On the select screen the row shows only a centred checkbox, with no contact details and
        // no menu.
        if (isSelectScreen) {
            Box(
                modifier = Modifier.fillMaxWidth().padding(MaterialTheme.dimen.x4),
                contentAlignment = Alignment.Center
            ) {
                AinoCheckbox(
                    checked = selectedIds.contains(item.id),
                    enabled = true,
                    onCheckedChange = { onCheckBoxClick.invoke() },
                    debounceMillis = 0L,
                )
            }
        } else {
            Box(Modifier.padding(MaterialTheme.dimen.x4)) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Null fields show as an empty body, so the labels always appear.
                    LabelTextContent(
                        label = "نام:",
                        body = item.name ?: ""
                    )
                    LabelTextContent(
                        label = "نام خانوادگی:",
                        body = item.family ?: ""
                    )
                    LabelTextContent(
                        label = "شماره تماس:",
                        body = item.mobileNumber ?: ""
                    )
                    LabelTextContent(
                        label = "کد ملی:",
                        body = item.nationalCode ?: ""
                    )
                    LabelTextContent(
                        label = "گروه مخاطبین:",
                        body = item.contactGroup?.name ?: ""
                    )
                    LabelTextContent(
                        label = "آدرس:",
                        body = item.address ?: ""
                    )
                }
            }
            // While anything is selected, the checkbox replaces the menu.
            if (selectedIds.isNotEmpty()) {
                AinoCheckbox(
                    checked = selectedIds.contains(item.id),
                    enabled = true,
                    onCheckedChange = { onCheckBoxClick.invoke() },
                    debounceMillis = 0L,
                    modifier = Modifier.padding(start = MaterialTheme.dimen.x4)
                )
            } else {
                // Each entry is label to flag to action. The pin flag is true only when
                // canPinContact is true and isShow is false. The show/hide flag is true only when
                // the item is not pinned. So a pinned item cannot be hidden or shown from here,
                // and a shown item cannot be pinned.
                AinoDropDownMenu(
                    expanded = showMenu.value,
                    onExpandedChange = { showMenu.value = it },
                    items = mapOf(
                        (if (item.isPinned) "حذف سنجاق از صفحه اصلی" else "سنجاق کردن در صفحه اصلی")
                                to (canPinContact && !item.isShow) to if (item.isPinned) onUnpinClick::invoke else onPinClick::invoke,
                        (if (item.isShow) "مخفی کردن" else "نمایان کردن")
                                to !item.isPinned to if (item.isShow) onHideClick::invoke else onShowClick::invoke,
                        "ویرایش" to canEditContact to onEditClick::invoke,
                        "حذف" to canDeleteContact to onDeleteClick::invoke,
                    ),
                    offset = DpOffset(y = (-90).dp, x = MaterialTheme.dimen.x5)
                )
            }
        }
    }
}
