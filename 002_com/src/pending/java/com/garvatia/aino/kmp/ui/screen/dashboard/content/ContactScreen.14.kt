package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.CheckSquare
import com.adamglin.phosphoricons.regular.Eye
import com.adamglin.phosphoricons.regular.EyeSlash
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.PushPin
import com.adamglin.phosphoricons.regular.PushPinSlash
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.utils.decimalAbs

import io.github.kormium.decimal.Decimal

// Content of one contact row: avatar, name, accounting code, balance, pin and hidden icons,
// the action menu outside the select screen, and a selection checkbox while items are selected.
@Composable
private fun ColumnScope.ContactListItemContentBody(
    selectedIds: SnapshotStateList<Long>,
    item: ContactItemResponse,
    isSelectScreen: Boolean,
    canPinContact: Boolean,
    onUnpinClick: (ContactItemResponse) -> Unit,
    onPinClick: (ContactItemResponse) -> Unit,
    onShowClick: (ContactItemResponse) -> Unit,
    onHideClick: (ContactItemResponse) -> Unit,
    canEditContact: Boolean,
    onEditClick: (Long) -> Unit,
    canDeleteContact: Boolean,
    onDeleteClick: (Long) -> Unit,
    showMenu: MutableState<Boolean>,
    onCheckBoxClick: () -> Unit
) {
    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        Row(
            modifier = Modifier.fillMaxSize().padding(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Spacer(Modifier.width(2.dp))
            Box(
                modifier = Modifier
                    .size(55.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.secondaryContainer, CircleShape)
            ) {
                // first() throws on an empty nickName, so every contact shown here must have a
                // non-empty nickName; the avatar shows only its first character.
                Text(
                    modifier = Modifier.align(Alignment.Center),
                    text = item.nickName.first().toString(),
                    fontSize = 18.sp,
                    color = MaterialTheme.colorScheme.onSecondaryContainer
                )
            }
            Spacer(Modifier.width(14.dp))
            Column(
                modifier = Modifier.fillMaxHeight().weight(1f),
                verticalArrangement = Arrangement.Center
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        modifier = Modifier.weight(1f),
                        text = item.nickName,
                        fontSize = 15.sp,
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Box(
                        modifier = Modifier
                            .padding(start = 10.dp)
                            .background(MaterialTheme.colorScheme.tertiaryContainer, CircleShape)
                    ) {
                        Text(
                            modifier = Modifier.offset(y = 1.dp).padding(horizontal = 10.dp, vertical = 1.dp),
                            text = item.accountingCode.toString().padStart(6, '0'),
                            fontSize = 12.sp,
                            textAlign = TextAlign.Center,
                            color = MaterialTheme.colorScheme.onTertiaryContainer,
                        )
                    }
                }
                // On the select screen there is no menu row content beside the balance, so an
                // extra gap separates the name and balance lines.
                Spacer(Modifier.height(if (isSelectScreen) 10.dp else 0.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The amount is always shown unsigned and the sign becomes a word instead:
                    // -1500 shows as 1500 plus the Credit label, 1500 plus the Debit label, and
                    // zero gets no label.
                    Text(
                        modifier = Modifier.weight(1f),
                        text = decimalAbs(item.totalBalance).formatCurrency(
                            isFiat = true
                        ).plus(
                            when {
                                item.totalBalance > Decimal.ZERO -> {
                                    " ${stringResource(TextKey.Debit)}"
                                }

                                item.totalBalance < Decimal.ZERO -> {
                                    " ${stringResource(TextKey.Credit)}"
                                }

                                else -> {
                                    ""
                                }
                            }
                        ),
                        fontSize = 13.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // Status icons are suppressed while any item is selected, leaving room for the
                    // selection state.
                    if (item.isPinned && selectedIds.isEmpty()){
                        Icon(
                            modifier = Modifier.size(16.dp),
                            imageVector = PhosphorIcons.Regular.PushPin,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(0.5f)
                        )
                    }
                    if (item.isHidden && selectedIds.isEmpty()){
                        Icon(
                            modifier = Modifier.size(16.dp),
                            imageVector = PhosphorIcons.Regular.EyeSlash,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(0.5f)
                        )
                    }
                    // The select screen shows no action menu at all.
                    if (!isSelectScreen){
                        // The list is rebuilt on every composition, so visibility and labels
                        // always follow the latest item and permission values.
                        val popupMenuItemList = mutableListOf(
                            PopUpMenuItem(
                                id = 1,
                                popUpItem = PopUpItem.SELECT,
                                title = stringResource(TextKey.Select),
                                icon = PhosphorIcons.Regular.CheckSquare,
                                textColor = MaterialTheme.colorScheme.onSurface,
                                iconColor = MaterialTheme.colorScheme.onSurface,
                                navigate = {
                                    if (!selectedIds.contains(item.id)){
                                        selectedIds.add(item.id)
                                    }
                                }
                            ),
                            PopUpMenuItem(
                                id = 2,
                                popUpItem = if (item.isPinned) PopUpItem.UNPIN else PopUpItem.PIN,
                                title = if (item.isPinned) stringResource(TextKey.Unpin) else stringResource(TextKey.Pin),
                                icon = if (item.isPinned) PhosphorIcons.Regular.PushPinSlash else PhosphorIcons.Regular.PushPin,
                                textColor = MaterialTheme.colorScheme.onSurface,
                                iconColor = MaterialTheme.colorScheme.onSurface,
                                isVisible = canPinContact && (!item.isHidden || item.isPinned),
                                navigate = { if (item.isPinned) onUnpinClick(item) else onPinClick(item) }
                            ),
                            PopUpMenuItem(
                                id = 3,
                                popUpItem = if (item.isHidden) PopUpItem.SHOW else PopUpItem.HIDE,
                                title = if (item.isHidden) stringResource(TextKey.show_item) else stringResource(TextKey.hide_item),
                                icon = if (item.isHidden) PhosphorIcons.Regular.Eye else PhosphorIcons.Regular.EyeSlash,
                                textColor = MaterialTheme.colorScheme.onSurface,
                                iconColor = MaterialTheme.colorScheme.onSurface,
                                isVisible = canPinContact,
                                navigate = { if (item.isHidden) onShowClick(item) else onHideClick(item) }
                            ),
                            PopUpMenuItem(
                                id = 4,
                                popUpItem = PopUpItem.EDIT,
                                title = stringResource(TextKey.Edit),
                                icon = PhosphorIcons.Regular.PencilSimple,
                                textColor = MaterialTheme.colorScheme.onSurface,
                                iconColor = MaterialTheme.colorScheme.onSurface,
                                isVisible = canEditContact,
                                navigate = {
                                    onEditClick(item.id)
                                }
                            ),
                            PopUpMenuItem(
                                id = 5,
                                popUpItem = PopUpItem.DELETE,
                                title = stringResource(TextKey.Delete),
                                icon = PhosphorIcons.Regular.Trash,
                                textColor = MaterialTheme.colorScheme.error,
                                iconColor = MaterialTheme.colorScheme.error,
                                isVisible = canDeleteContact,
                                navigate = {
                                    onDeleteClick(item.id)
                                }
                            ),
                        )
                        // The menu button disappears while any item is selected, so row actions
                        // cannot run during multi-selection.
                        ContactItemMoreMenu(
                            visible = selectedIds.isEmpty(),
                            showMenu = showMenu,
                            menuItems = popupMenuItemList
                        )
                    }
                }
            }
        }
        // The checkbox is drawn after the Row inside the same Box, so it overlays the avatar
        // corner rather than taking layout space; it appears on every row once any item is
        // selected.
        if (selectedIds.isNotEmpty()){
            // Unspecified drops Material's minimum touch-target padding around the checkbox so it
            // stays compact in the row's top-start corner instead of being enlarged to the minimum
            // interactive size.
            CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides Dp.Unspecified) {
                // onCheckedChange ignores the new checked value; onCheckBoxClick decides how the
                // selection changes.
                Checkbox(
                    modifier = Modifier.align(Alignment.TopStart),
                    checked = selectedIds.contains(item.id),
                    onCheckedChange = { onCheckBoxClick() }
                )
            }
        }
    }
}
