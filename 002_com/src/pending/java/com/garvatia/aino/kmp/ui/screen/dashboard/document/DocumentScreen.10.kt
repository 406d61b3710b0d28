package com.garvatia.aino.kmp.ui.screen.dashboard.document

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.CalendarBlank
import com.adamglin.phosphoricons.regular.CheckSquare
import com.adamglin.phosphoricons.regular.Copy
import com.adamglin.phosphoricons.regular.DotsThreeOutline
import com.adamglin.phosphoricons.regular.Hash
import com.adamglin.phosphoricons.regular.Lock
import com.adamglin.phosphoricons.regular.LockOpen
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.data.model.DocumentItemResponse
import com.garvatia.aino.data.model.DocumentType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CheckboxColor
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.kmp.ui.component.ListItemInfoFlowRow
import com.garvatia.aino.kmp.ui.component.ListItemInfoSegment
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.utils.stringResourceValue
import com.garvatia.aino.utils.DateTimeFormat

/**
 * Renders one document row. selectedIds is shared with the other rows, and a non-empty list means
 * selection mode is on. showMenu holds this row's popup state and is passed in so the row's caller
 * owns it.
 */
@Composable
private fun DocumentListItemContent(
    item: DocumentItemResponse,
    selectedIds: SnapshotStateList<Long>,
    showActions: Boolean,
    showMenu: MutableState<Boolean>,
    canLockDocument: Boolean,
    onLockDocumentClick: (Long, Boolean) -> Unit,
    canCopyDocument: Boolean,
    onCopyClick: (Long) -> Unit,
    canEditDocument: Boolean,
    onEditClick: (DocumentItemResponse) -> Unit,
    canDeleteDocument: Boolean,
    onDeleteClick: (Long) -> Unit,
    onCheckBoxClick: () -> Unit,
    onClick: () -> Unit,
) {
    ClickBox(onClick = onClick) {
        Box(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = item.description,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 15.sp,
                    style = MaterialTheme.typography.titleMedium
                )

                ListItemInfoFlowRow(
                    buildList {
                        // When the document is locked, an icon-only lock badge with empty text
                        // comes first in the row.
                        if (item.lock) {
                            add(
                                ListItemInfoSegment(
                                    text = "",
                                    icon = PhosphorIcons.Regular.Lock,
                                    color = LocalColorScheme.current.onRosewoodContainer,
                                    backgroundColor = LocalColorScheme.current.rosewoodContainer,
                                )
                            )
                        }
                        // isDraft is a Boolean, so this when covers both states: drafts are orange
                        // and approved documents are olive green.
                        add(
                            ListItemInfoSegment(
                                text = when (item.isDraft) {
                                    true -> stringResource(TextKey.draft)
                                    false -> stringResource(TextKey.approved)
                                },
                                color = when (item.isDraft) {
                                    true -> LocalColorScheme.current.onOrangeContainer
                                    false -> LocalColorScheme.current.onOliveGreenContainer
                                },
                                backgroundColor = when (item.isDraft) {
                                    true -> LocalColorScheme.current.orangeContainer
                                    false -> LocalColorScheme.current.oliveGreenContainer
                                },
                            )
                        )
                        // Only manual documents get the extra "manual" badge.
                        if (item.type == DocumentType.MANUAL) {
                            add(
                                ListItemInfoSegment(
                                    text = stringResource(TextKey.manual),
                                    color = MaterialTheme.colorScheme.onSecondaryContainer,
                                    backgroundColor = MaterialTheme.colorScheme.secondaryContainer,
                                )
                            )
                        }
                        // The number is shown as its raw toString, without grouping or locale
                        // formatting.
                        add(
                            ListItemInfoSegment(
                                text = item.number.toString(),
                                icon = PhosphorIcons.Regular.Hash,
                            )
                        )
                        add(
                            ListItemInfoSegment(
                                text = getDateFormatCompose(item.date, DateTimeFormat.DD_MN_YYYY),
                                icon = PhosphorIcons.Regular.CalendarBlank,
                            )
                        )
                    }
                )

                // The amount is formatted with its currency symbol and then placed into the
                // localized amount template.
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = stringResourceValue(
                        TextKey.amount,
                        item.amountPrice.formatCurrency(showCurrency = true)
                    ),
                    color = MaterialTheme.colorScheme.onSurface
                )
            }

            if (showActions) {
                // The actions sit in the bottom-end corner over the card content. Because they are
                // declared after the Column, they are drawn on top of it and receive taps before
                // the card's onClick.
                Box(modifier = Modifier.align(Alignment.BottomEnd)) {
                    // The overflow button is hidden once any row is selected, so its menu can only
                    // be opened outside selection mode.
                    if (selectedIds.isEmpty()) {
                        SquareIconButton(
                            modifier = Modifier.offset(x = (-4).dp),
                            icon = PhosphorIcons.Regular.DotsThreeOutline,
                            onClick = { showMenu.value = true },
                            size = 40.dp,
                            iconSize = 22.dp,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }

                    // Only unlocked manual documents can be edited or deleted.
                    val isManualType = item.type == DocumentType.MANUAL && !item.lock
                    // Select adds the id only if it is absent, which keeps selectedIds free of
                    // duplicates. Adding the first id switches every row that shares the list into
                    // selection mode.
                    val popupMenuItemList = mutableListOf(
                        PopUpMenuItem(
                            id = 1,
                            type = PopUpItem.SELECT,
                            title = stringResource(TextKey.select),
                            icon = PhosphorIcons.Regular.CheckSquare,
                            textColor = MaterialTheme.colorScheme.onSurface,
                            iconColor = MaterialTheme.colorScheme.onSurface,
                            onSelect = {
                                if (!selectedIds.contains(item.id)) selectedIds.add(item.id)
                            },
                        )
                    )
                    // Lock is offered for every document type. The callback receives the state to
                    // switch to, which is the opposite of item.lock, not the current state.
                    popupMenuItemList.add(
                        PopUpMenuItem(
                            id = 2,
                            type = if (item.lock) PopUpItem.UNLOCK_DOCUMENT else PopUpItem.LOCK_DOCUMENT,
                            title = if (item.lock) stringResource(TextKey.unlock_journal_entry) else stringResource(
                                TextKey.lock_journal_entry
                            ),
                            icon = if (item.lock) PhosphorIcons.Regular.LockOpen else PhosphorIcons.Regular.Lock,
                            textColor = MaterialTheme.colorScheme.onSurface,
                            iconColor = MaterialTheme.colorScheme.onSurface,
                            isClosePopup = true,
                            isEnable = canLockDocument,
                            onSelect = {
                                showMenu.value = false
                                onLockDocumentClick(item.id, !item.lock)
                            },
                        )
                    )
                    popupMenuItemList.add(
                        PopUpMenuItem(
                            id = 3,
                            type = PopUpItem.COPY_DOCUMENT,
                            title = stringResource(TextKey.copy),
                            icon = PhosphorIcons.Regular.Copy,
                            textColor = MaterialTheme.colorScheme.onSurface,
                            iconColor = MaterialTheme.colorScheme.onSurface,
                            isEnable = canCopyDocument,
                            onSelect = {
                                showMenu.value = false
                                onCopyClick(item.id)
                            },
                        )
                    )
                    // Locking a manual document removes Edit and Delete from the menu entirely.
                    // The permission flags only disable items that are already shown.
                    if (isManualType) {
                        popupMenuItemList.add(
                            PopUpMenuItem(
                                id = 4,
                                type = PopUpItem.EDIT,
                                title = stringResource(TextKey.edit),
                                icon = PhosphorIcons.Regular.PencilSimple,
                                textColor = MaterialTheme.colorScheme.onSurface,
                                iconColor = MaterialTheme.colorScheme.onSurface,
                                isEnable = canEditDocument,
                                onSelect = {
                                    showMenu.value = false
                                    onEditClick(item)
                                },
                            )
                        )
                        popupMenuItemList.add(
                            PopUpMenuItem(
                                id = 5,
                                type = PopUpItem.DELETE,
                                title = stringResource(TextKey.delete),
                                icon = PhosphorIcons.Regular.Trash,
                                textColor = MaterialTheme.colorScheme.error,
                                iconColor = MaterialTheme.colorScheme.error,
                                isEnable = canDeleteDocument,
                                onSelect = {
                                    showMenu.value = false
                                    onDeleteClick(item.id)
                                },
                            )
                        )
                    }

                    // The menu is shown while showMenu is true. Dismissing it and choosing an
                    // action both reset the same flag.
                    MyPopupMenu(
                        items = popupMenuItemList,
                        expanded = showMenu.value,
                        onDismissRequest = { showMenu.value = false }
                    )
                }
            }

            // In selection mode the checkbox takes the corner where the overflow button was.
            // Clearing the minimum interactive size stops Material from enlarging it to the
            // touch-target minimum, so it keeps its 26dp box and padding.
            if (showActions && selectedIds.isNotEmpty()) CompositionLocalProvider(
                LocalMinimumInteractiveComponentSize provides Dp.Unspecified
            ) {
                CheckboxColor(
                    modifier = Modifier.align(Alignment.BottomEnd),
                    isChecked = selectedIds.contains(item.id),
                    onCheckedChange = { checked: Boolean ->
                        if (checked) {
                            // The checkbox callback reports the new checked state, so this branch
                            // adds and the other removes. onCheckBoxClick runs after the list has
                            // changed.
                            selectedIds.add(item.id)
                        } else {
                            selectedIds.remove(item.id)
                        }
                        onCheckBoxClick()
                    },
                    padding = PaddingValues(8.dp),
                    boxSize = 26.dp,
                    iconSize = 18.dp,
                )
            }
        }
    }
}
