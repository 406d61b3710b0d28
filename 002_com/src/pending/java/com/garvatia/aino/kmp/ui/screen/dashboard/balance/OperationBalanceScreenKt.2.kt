package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.SquaresFour
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.DropdownContactType
import com.garvatia.aino.kmp.ui.component.DropdownProductType
import com.garvatia.aino.kmp.ui.component.DropdownSourceType
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.utils.stringResource

// Shows the subsidiary dropdown (contact, source or product) that matches the sheet's
// detail type and wires its selection to the sheet; other detail types show nothing.
@Composable
private fun BalanceOtherDetailField(sheet: OtherBalanceRowSheetState) {
    when (sheet.detailType.value) {
        // A shareholder row lists only shareholder contacts, while a customer row lists all
        // contacts.
        DetailType.CUSTOMER, DetailType.SHAREHOLDER -> {
            // The spacer sits inside each branch, so detail types without a dropdown add no gap.
            Spacer(Modifier.size(12.dp))
            // The key joins a per-kind prefix with the sheet's hash, so the contact, source and
            // product boxes never share a key, and boxes on different sheet objects usually differ
            // too.
            CustomDropdownMenuBox(
                label = stringResource(TextKey.subsidiary),
                leadingIcon = PhosphorIcons.Duotone.SquaresFour,
                required = true,
                contactType = if (sheet.detailType.value == DetailType.SHAREHOLDER) DropdownContactType.SHAREHOLDER else DropdownContactType.ALL,
                item = DropdownType.CONTACTS,
                errorMessage = sheet.detailError.value,
                selectedItem = sheet.contactId.value,
                onSelect = { id, name, _, _, _ -> sheet.contactId.value = id; sheet.detailName.value = name ?: "" },
                clearValue = { sheet.contactId.value = null; sheet.detailName.value = "" },
                searchable = true,
                key = "BalanceOtherDetailContact-${sheet.hashCode()}",
            )
        }
        DetailType.BANK, DetailType.CASH, DetailType.WALLET -> {
            Spacer(Modifier.size(12.dp))
            // Each onSelect sets only its own id and leaves the other two ids as they were. All
            // three write the shared detailName, storing a null name as "".
            CustomDropdownMenuBox(
                label = stringResource(TextKey.subsidiary),
                leadingIcon = PhosphorIcons.Duotone.SquaresFour,
                required = true,
                sourceType = when (sheet.detailType.value) {
                    DetailType.BANK -> DropdownSourceType.BANK
                    // Only WALLET can reach the else, so it maps to the wallet source type.
                    DetailType.CASH -> DropdownSourceType.CASH
                    else -> DropdownSourceType.WALLET
                },
                item = DropdownType.SOURCES,
                errorMessage = sheet.detailError.value,
                selectedItem = sheet.sourceId.value,
                onSelect = { id, name, _, _, _ -> sheet.sourceId.value = id; sheet.detailName.value = name ?: "" },
                clearValue = { sheet.sourceId.value = null; sheet.detailName.value = "" },
                searchable = true,
                key = "BalanceOtherDetailSource-${sheet.hashCode()}",
            )
        }
        DetailType.PRODUCT, DetailType.SERVICE -> {
            Spacer(Modifier.size(12.dp))
            CustomDropdownMenuBox(
                label = stringResource(TextKey.subsidiary),
                leadingIcon = PhosphorIcons.Duotone.SquaresFour,
                required = true,
                productType = when (sheet.detailType.value) {
                    // Only SERVICE reaches the else, so it maps to the service product type.
                    DetailType.PRODUCT -> DropdownProductType.PRODUCT
                    else -> DropdownProductType.SERVICE
                },
                item = DropdownType.PRODUCTS,
                errorMessage = sheet.detailError.value,
                selectedItem = sheet.productId.value,
                onSelect = { id, name, _, _, _ -> sheet.productId.value = id; sheet.detailName.value = name ?: "" },
                clearValue = { sheet.productId.value = null; sheet.detailName.value = "" },
                searchable = true,
                key = "BalanceOtherDetailProduct-${sheet.hashCode()}",
            )
        }
        else -> return
    }
}
