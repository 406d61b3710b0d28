package com.garvatia.aino.kmp.ui.screen.dashboard.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.DotsThreeOutline
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.data.model.AccountItemResponse
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.utils.stringResource

// Draws one account row with its type badge and an edit/delete popup menu.
@Composable
private fun AccountItemRow(
    accountItem: AccountItemResponse,
    onEditClick: (String) -> Unit,
    onDeleteClick: (String) -> Unit,
    canEditAccount: Boolean,
    canDeleteAccount: Boolean
) {
    // Menu visibility is local to this row and survives recomposition. It resets to hidden when
    // the row leaves composition.
    var showDropdownMenu by remember { mutableStateOf(false) }

    Row(
        modifier = Modifier.padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Level 0 accounts use the title style. Any deeper level uses the body style.
        val nameStyle = when (accountItem.level) {
            0 -> MaterialTheme.typography.titleSmall
            else -> MaterialTheme.typography.bodyLarge
        }
        // The name takes all width left over after the badge and menu button, so those two stay at
        // the row's end.
        Text(
            text = accountItem.name,
            modifier = Modifier.weight(1f),
            style = nameStyle
        )

        // The badge and its trailing spacer appear only when the account has a detail type.
        if (accountItem.detailType != DetailType.NONE) {
            Box(
                modifier = Modifier
                    .padding(start = 10.dp)
                    .background(MaterialTheme.colorScheme.tertiaryContainer, shape = CircleShape)
            ) {
                Text(
                    text = when (accountItem.detailType) {
                        // Any detail type not listed here gives an empty badge label.
                        DetailType.ACCOUNT -> stringResource(TextKey.Account)
                        DetailType.CONTACT -> stringResource(TextKey.Contact)
                        DetailType.BANK -> stringResource(TextKey.Bank)
                        DetailType.CASH -> stringResource(TextKey.Cashbox)
                        DetailType.WALLET -> stringResource(TextKey.Wallet)
                        DetailType.PRODUCT -> stringResource(TextKey.Product)
                        DetailType.SERVICE -> stringResource(TextKey.Service)
                        DetailType.SHAREHOLDER -> stringResource(TextKey.Shareholder)
                        else -> ""
                    },
                    modifier = Modifier
                        .offset(y = 1.dp)
                        .padding(horizontal = 10.dp, vertical = 1.dp),
                    color = MaterialTheme.colorScheme.onTertiaryContainer,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center
                )
            }
            Spacer(modifier = Modifier.width(10.dp))
        }

        // This list is rebuilt on every recomposition, but each click lambda is remembered and
        // keyed on its callback and the item, so a new item id or a new callback replaces the
        // stored lambda.
        val menuItems = mutableListOf(
            PopUpMenuItem(
                id = 1,
                iconText = PopUpItem.EDIT,
                text = stringResource(TextKey.Edit),
                icon = PhosphorIcons.Regular.PencilSimple,
                color = MaterialTheme.colorScheme.onSurface,
                iconColor = MaterialTheme.colorScheme.onSurface,
                enable = canEditAccount,
                onClickItem = remember(onEditClick, accountItem) {
                    {
                        // The menu is closed before the callback runs, so it is already hidden
                        // whatever the callback does next.
                        showDropdownMenu = false
                        onEditClick(accountItem.id)
                    }
                }
            ),
            PopUpMenuItem(
                id = 2,
                iconText = PopUpItem.DELETE,
                text = stringResource(TextKey.Delete),
                icon = PhosphorIcons.Regular.Trash,
                color = MaterialTheme.colorScheme.error,
                iconColor = MaterialTheme.colorScheme.error,
                enable = canDeleteAccount,
                onClickItem = remember(onDeleteClick, accountItem) {
                    {
                        showDropdownMenu = false
                        onDeleteClick(accountItem.id)
                    }
                }
            )
        )

        // The popup shares this Box with the button, so both are laid out in the same container.
        Box {
            // The offset moves the button 4dp left when drawn without changing its measured size,
            // so the row layout is unaffected.
            SquareIconButton(
                modifier = Modifier.offset(x = (-4).dp),
                icon = PhosphorIcons.Regular.DotsThreeOutline,
                size = 30.dp,
                iconSize = 22.dp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                onClick = remember { { showDropdownMenu = true } }
            )
            MyPopupMenu(
                listItem = menuItems,
                isShow = showDropdownMenu,
                onDismiss = remember { { showDropdownMenu = false } },
            )
        }
    }
}
