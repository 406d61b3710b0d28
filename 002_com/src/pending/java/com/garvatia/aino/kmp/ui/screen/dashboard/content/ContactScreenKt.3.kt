package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.vector.ImageVector
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.bold.Check
import com.adamglin.phosphoricons.regular.X
import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.RowColumnCheckBoxContent
import com.garvatia.aino.kmp.ui.component.RowColumnIconContent
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.model.columns.ContactColumn
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.utils.decimalAbs
import io.github.kormium.decimal.Decimal
import sh.calvin.reorderable.ReorderableCollectionItemScope

// Cells of one contact row in the table view.
@Composable
private fun RowScope.ContactContent_lambda_31_2_0_5_1(
    isSelected: Boolean,
    selectedIds: SnapshotStateList<Long>,
    item: ContactItemResponse,
    index: Int,
    onItemClick: (ContactItemResponse) -> Unit,
) {
    // The callback is remembered per selection list and item, so it is rebuilt only when one of
    // them changes, not on every recomposition.
    RowColumnCheckBoxContent(
        isSelected,
        remember(selectedIds, item) {
            { checked: Boolean -> ContactContent_lambda_31_2_0_5_1_0_0(selectedIds, item, checked) }
        },
        ContactColumn.Select,
    )
    // The index is zero-based, so it is shown plus one.
    RowColumnTextContent((index + 1).toString(), column = ContactColumn.Order)
    // Accounting codes are shown zero-padded to six digits.
    RowColumnTextContent(item.accountingCode.toString().padStart(6, '0'), column = ContactColumn.AccountingCode)
    RowColumnTextContent(item.groupName, column = ContactColumn.Group)
    RowColumnLinkContent(
        item.nickName,
        remember(onItemClick, item) { { onItemClick(item) } },
        column = ContactColumn.NickName,
    )
    RowColumnTextContent(item.company, column = ContactColumn.Company)
    // The balance is shown without its sign; the Diagnosis column carries it. For example, a total
    // of -1500 shows as 1500 with Cr.
    RowColumnTextContent(item.totalBalance.decimalAbs().formatCurrency(), column = ContactColumn.Balance)
    // Positive balances read Dr, negative read Cr, and exactly zero reads "-".
    val diagnosis = when {
        item.totalBalance > Decimal.ZERO -> stringResource(TextKey.Dr)
        item.totalBalance < Decimal.ZERO -> stringResource(TextKey.Cr)
        else -> "-"
    }
    RowColumnTextContent(diagnosis, column = ContactColumn.Diagnosis)
    RowColumnTextContent(item.province, column = ContactColumn.Province)
    RowColumnTextContent(item.city, column = ContactColumn.City)
    RowColumnTextContent(item.mobile, column = ContactColumn.Mobile)
    RowColumnTextContent(item.phone, column = ContactColumn.Phone)
    RowColumnTextContent(item.nationalID, column = ContactColumn.NationalId)
    RowColumnTextContent(item.economicCode, column = ContactColumn.EconomicCode)
    RowColumnTextContent(item.registrationNumber, column = ContactColumn.RegistrationNumber)
    // isActive drives the icon, tint and container together: check on olive green, X on rosewood.
    val icon: ImageVector = if (item.isActive) PhosphorIcons.Bold.Check else PhosphorIcons.Regular.X
    val tint = if (item.isActive) {
        LocalColorScheme.current.onOliveGreenContainer
    } else {
        LocalColorScheme.current.onRosewoodContainer
    }
    val containerColor = if (item.isActive) {
        LocalColorScheme.current.oliveGreenContainer
    } else {
        LocalColorScheme.current.rosewoodContainer
    }
    RowColumnIconContent(icon, tint, containerColor, ContactColumn.Active, true)
}

// One table row of a contact.
@Composable
private fun ReorderableCollectionItemScope.ContactContent_lambda_31_2_0_5(
    selectedIds: SnapshotStateList<Long>,
    onItemClick: (ContactItemResponse) -> Unit,
    index: Int,
    item: ContactItemResponse,
) {
    // Reading the snapshot list here means this row recomposes whenever the selection changes. The
    // lookup scans the list, so cost grows with the number of selected ids.
    val isSelected = selectedIds.contains(item.id)
    RowContent(
        isSelected,
        onClick = remember(onItemClick, item) { { onItemClick(item) } },
    ) {
        // isSelected is computed once and passed down, so the row highlight and the checkbox
        // always agree.
        ContactContent_lambda_31_2_0_5_1(isSelected, selectedIds, item, index, onItemClick)
    }
}

// One contact in the list view.
@Composable
private fun ReorderableCollectionItemScope.ContactContent_lambda_31_2_0_6(
    selectedIds: SnapshotStateList<Long>,
    onItemClick: (ContactItemResponse) -> Unit,
    onEditClick: (ContactItemResponse) -> Unit,
    onDeleteClick: (ContactItemResponse) -> Unit,
    onPinClick: (ContactItemResponse) -> Unit,
    onUnpinClick: (ContactItemResponse) -> Unit,
    onShowClick: (ContactItemResponse) -> Unit,
    onHideClick: (ContactItemResponse) -> Unit,
    canEditContact: Boolean,
    canDeleteContact: Boolean,
    canSaveContact: Boolean,
    item: ContactItemResponse,
) = ContactListItemContent(
    item = item,
    selectedIds = selectedIds,
    onItemClick = onItemClick,
    onEditClick = onEditClick,
    onDeleteClick = onDeleteClick,
    onPinClick = onPinClick,
    onUnpinClick = onUnpinClick,
    onShowClick = onShowClick,
    onHideClick = onHideClick,
    canEditContact = canEditContact,
    canDeleteContact = canDeleteContact,
    canSaveContact = canSaveContact,
)

/**
 * This is the same membership test used for the row's isSelected.
 */
private fun ContactContent_lambda_31_2_0_7_0(
    selectedIds: SnapshotStateList<Long>,
    item: ContactItemResponse
): Boolean = selectedIds.contains(item.id)

private fun ContactContent_lambda_31_2_0_8_0(
    selectedIds: SnapshotStateList<Long>,
    item: ContactItemResponse,
    checked: Boolean
) {
    // The list does not deduplicate: add appends the id even if it is already present, and remove
    // drops only the first matching entry.
    if (checked) {
        selectedIds.add(item.id)
    } else {
        selectedIds.remove(item.id)
    }
}
