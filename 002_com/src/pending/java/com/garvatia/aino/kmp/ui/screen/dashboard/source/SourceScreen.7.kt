package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Fill
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.fill.Vault
import com.adamglin.phosphoricons.fill.Wallet
import com.adamglin.phosphoricons.regular.DotsThreeOutline
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.data.model.BankName
import com.garvatia.aino.data.model.SourceItemResponse
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.model.BankDetails
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.getFontOcra

// Content of one row in the source list: icon, name, accounting code, account and card number,
// balance and the edit/delete action menu.
@Composable
private fun ColumnScope.SourceListItemClickContent(
    rowHeight : Dp,
    isSelectScreen: Boolean,
    item: SourceItemResponse,
    detail : BankDetails,
    canEditSource: Boolean,
    canDeleteSource: Boolean,
    onEditClick: (SourceItemResponse) -> Unit,
    onDeleteClick: (Int) -> Unit,
    showMenu: MutableState<Boolean>,
) {
    // The Box lets the menu button sit over the row content at the bottom end. The row is at least
    // rowHeight tall.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .heightIn(min = rowHeight),
        contentAlignment = Alignment.Center
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 15.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Spacer(modifier = Modifier.width(2.dp))
            val fontSize = 15.sp
            // Cash and wallet sources use Phosphor glyphs, drawn smaller than the bank images from
            // detail; this check must list the same cases as the painter branches below.
            val iconSize = if (item.image in listOf(BankName.CASH, BankName.WALLET)) 40.dp else 50.dp
            Icon(
                modifier = Modifier
                    .padding(start = 5.dp)
                    .size(iconSize),
                painter = when (item.image) {
                    BankName.CASH -> rememberVectorPainter(image = PhosphorIcons.Fill.Vault)
                    BankName.WALLET -> rememberVectorPainter(image = PhosphorIcons.Fill.Wallet)
                    else -> detail.image
                },
                contentDescription = null,
                tint = detail.color,
            )
            Spacer(modifier = Modifier.width(14.dp))
            // Takes the width left after the icon, so long text is ellipsized instead of pushing
            // the layout.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier
                        .padding(bottom = 2.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The name takes the spare width, so the code badge keeps its natural size
                    // beside it.
                    Text(
                        modifier = Modifier
                            .weight(1f),
                        text = item.name,
                        color = detail.color,
                        fontSize = fontSize,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Box(
                        modifier = Modifier
                            .padding(start = 10.dp)
                            .background(detail.boxBackgroundColor, CircleShape),
                        contentAlignment = Alignment.TopStart
                    ){
                        // The accounting code is left-padded with zeros to at least four
                        // characters, so 7 shows as "0007" and 42 as "0042". Longer codes such as
                        // 12345 are shown in full, never cut.
                        Text(
                            modifier = Modifier
                                .offset(y = 1.dp)
                                .padding(horizontal = 10.dp, vertical = 1.dp),
                            text = item.accountingCode.toString().padStart(4, '0'),
                            color = detail.color,
                            fontSize = 12.sp,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
                // Account and card details appear only for bank sources, and never on the select
                // screen, which keeps rows compact there.
                if (item.type == SourceType.BANK && item.accountNo.isNotBlank() && !isSelectScreen) {
                    Text(
                        modifier = Modifier
                            .padding(top = 3.dp)
                            .fillMaxWidth(),
                        text = "${stringResource(TextKey.account_number)}: ${item.accountNo}",
                        color = detail.color.copy(alpha = 0.72f),
                        style = MaterialTheme.typography.bodySmall,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                if (item.type == SourceType.BANK && item.cardNo.isNotEmpty() && !isSelectScreen) {
                    Text(
                        modifier = Modifier
                            .padding(vertical = 12.dp),
                        text = item.cardNo.replace("-", "").formatCard(),
                        color = detail.color,
                        fontSize = 16.sp,
                        fontFamily = getFontOcra(),
                        style = LocalTextStyle.current.copy(
                            textDirection = TextDirection.Ltr
                        )
                    )
                }
                Text(
                    modifier = Modifier
                        .padding(top = 2.dp)
                        .fillMaxWidth(),
                    text = item.inventory.formatCurrency(false, true),
                    color = detail.color,
                    fontSize = 14.sp,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        // The select screen only picks a source, so the action menu is left out there.
        if (!isSelectScreen) {
            Box(
                modifier = Modifier.align(Alignment.BottomEnd),
                contentAlignment = Alignment.TopStart
            ) {
                SquareIconButton(
                    modifier = Modifier.offset(x = (-4).dp),
                    icon = PhosphorIcons.Regular.DotsThreeOutline,
                    sizeButton = 40.dp,
                    sizeIcon = 22.dp,
                    color = detail.color,
                    onClick = remember { { showMenu.value = true } }
                )
                val itemEdit = PopUpMenuItem(
                    id = 1,
                    type = PopUpItem.EDIT,
                    title = stringResource(TextKey.edit),
                    icon = PhosphorIcons.Regular.PencilSimple,
                    textColor = MaterialTheme.colorScheme.onSurface,
                    iconColor = MaterialTheme.colorScheme.onSurface,
                    isEnable = canEditSource,
                    onClick = remember(onEditClick, item) { {
                        // The menu is closed before the callback runs, so the popup is already
                        // dismissed when the edit flow starts.
                        showMenu.value = false
                        onEditClick(item)
                    } }
                )
                val itemDelete = PopUpMenuItem(
                    id = 2,
                    type = PopUpItem.DELETE,
                    title = stringResource(TextKey.delete),
                    icon = PhosphorIcons.Regular.Trash,
                    textColor = MaterialTheme.colorScheme.error,
                    iconColor = MaterialTheme.colorScheme.error,
                    isEnable = canDeleteSource,
                    onClick = remember(onDeleteClick, item) { {
                        // The id is sent instead of the whole item; the menu closes first, as for
                        // edit.
                        showMenu.value = false
                        onDeleteClick(item.id)
                    } }
                )
                // List order is menu order: edit, then delete. Permissions only set isEnable, so
                // both entries are always passed to the menu.
                val popupMenuItemList = mutableListOf(
                    itemEdit,
                    itemDelete
                )
                MyPopupMenu(
                    itemList = popupMenuItemList,
                    isOpen = showMenu.value,
                    onDismiss = remember {{
                        showMenu.value = false
                    }},
                )
            }
        }
    }
}
