package com.garvatia.aino.kmp.ui.screen.dashboard.shareholder

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Check
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AddFloatingButton
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.tour.guidedTourTarget
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.ShareholderUiItem
import sh.calvin.reorderable.ReorderableCollectionItemScope

@Composable
private fun ShareholderTopBar(
    onBackClick: () -> Unit,
    totalText: String,
    badgeContainerColor: Color,
    badgeContentColor: Color,
    onSubmitClick: () -> Unit,
    isSaving: Boolean,
    canSaveShareholders: Boolean,
) {
    AppBar(
        title = stringResource(TextKey.shareholders),
        showBackButton = true,
        onBackClick = onBackClick,
        actions = {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The guided tour finds the badge, save button and add button through these target
                // keys.
                ShareholderTotalBadge(
                    text = totalText,
                    containerColor = badgeContainerColor,
                    contentColor = badgeContentColor,
                    modifier = Modifier.guidedTourTarget(ShareholderTourTarget.Total.key),
                )
                // Enabled state comes only from canSaveShareholders; isSaving drives just the
                // loading indicator.
                AppBarButton(
                    icon = PhosphorIcons.Bold.Check,
                    onClick = onSubmitClick,
                    iconSize = 18.dp,
                    enabled = canSaveShareholders,
                    loading = isSaving,
                    modifier = Modifier.guidedTourTarget(ShareholderTourTarget.Save.key),
                )
            }
        },
    )
}

@Composable
private fun ShareholderAddButton(
    isScrollingUp: Boolean,
    shareholders: List<ShareholderUiItem>,
    onAddClick: () -> Unit,
) {
    AddFloatingButton(
        text = stringResource(TextKey.add_shareholder),
        isScrollingUp = isScrollingUp,
        isEmpty = shareholders.isEmpty(),
        onClick = { onAddClick() },
        modifier = Modifier.guidedTourTarget(ShareholderTourTarget.Add.key),
    )
}

/**
 * Rows are identified by contactId, so two items with the same contact get the same key.
 */
private fun contactKey(item: ShareholderUiItem) = item.contactId

@Composable
private fun ReorderableCollectionItemScope.ShareholderRow(
    onRemoveClick: (ShareholderUiItem) -> Unit,
    onItemClick: (ShareholderUiItem) -> Unit,
    item: ShareholderUiItem,
) {
    // Each callback is remembered per item and handler, so rows keep the same lambda instance
    // across recompositions unless the item or the handler changes.
    ShareholderListItem(
        item = item,
        onRemoveClick = remember(onRemoveClick, item) { { onRemoveClick(item) } },
        onClick = remember(onItemClick, item) { { onItemClick(item) } },
    )
}
