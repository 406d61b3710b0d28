package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.ArrowsClockwise
import com.garvatia.aino.data.model.AccountItemResponse
import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * isRunning and enabled are passed through separately, so callers control the loading indicator
 * and clickability independently.
 */
@Composable
private fun DataUpdateActionCard(
    title: String,
    description: String,
    isRunning: Boolean,
    enabled: Boolean,
    onRun: () -> Unit,
) {
    MyBox {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )
            Text(
                text = description,
                style = MaterialTheme.typography.bodyMedium.copy(lineHeight = 22.sp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Together with the column's 10.dp spacing on both sides, this puts 24.dp (10 + 4 +
            // 10) between the description and the button row.
            Spacer(modifier = Modifier.height(4.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                MyButton(
                    text = stringResource(TextKey.run),
                    isLoading = isRunning,
                    enabled = enabled,
                    iconSize = 18.dp,
                    iconSpacing = 42.dp,
                    leadingIcon = PhosphorIcons.Duotone.ArrowsClockwise,
                    textSize = 18.dp,
                    action = onRun,
                )
            }
        }
    }
}

/**
 * The list is snapshot state, so composables that read it see the new validator without further
 * notification. Adding the same lambda twice stores it twice.
 */
private fun addValidator(
    validators: SnapshotStateList<() -> Unit>,
    it: () -> Unit,
) {
    validators.add(it)
}

/**
 * Removes only the first element equal to the given lambda. Lambdas compare by identity, so this
 * only works if the caller passes the exact instance it registered. A newly created lambda matches
 * nothing and leaves the old validator in place.
 */
private fun removeValidator(
    validators: SnapshotStateList<() -> Unit>,
    it: () -> Unit,
) {
    validators.remove(it)
}

/**
 * Fills eight account settings from the snapshot: the first three use ACCOUNTS_RECEIVABLE, the
 * next three ACCOUNTS_PAYABLE, and the last two their own service-return keys. Each Id/Name pair
 * is passed together so both halves come from the same lookup.
 */
private fun applyDefaultAccounts(
    saleInvoiceReceiveId: MutableState<Long>,
    saleInvoiceReceiveName: MutableState<String>,
    saleReturnPaymentId: MutableState<Long>,
    saleReturnPaymentName: MutableState<String>,
    paymentToContactId: MutableState<Long>,
    paymentToContactName: MutableState<String>,
    purchasePaymentId: MutableState<Long>,
    purchasePaymentName: MutableState<String>,
    purchaseReturnReceiveId: MutableState<Long>,
    purchaseReturnReceiveName: MutableState<String>,
    receiveFromContactId: MutableState<Long>,
    receiveFromContactName: MutableState<String>,
    serviceSaleReturnId: MutableState<Long>,
    serviceSaleReturnName: MutableState<String>,
    servicePurchaseReturnId: MutableState<Long>,
    servicePurchaseReturnName: MutableState<String>,
    accountItemsSnapshot: List<AccountItemResponse>
) {
    applyDefaultAccount(
        accountItemsSnapshot,
        AccountKey.ACCOUNTS_RECEIVABLE,
        saleInvoiceReceiveId,
        saleInvoiceReceiveName
    )
    applyDefaultAccount(
        accountItemsSnapshot,
        AccountKey.ACCOUNTS_RECEIVABLE,
        saleReturnPaymentId,
        saleReturnPaymentName
    )
    applyDefaultAccount(
        accountItemsSnapshot,
        AccountKey.ACCOUNTS_RECEIVABLE,
        paymentToContactId,
        paymentToContactName
    )
    applyDefaultAccount(
        accountItemsSnapshot,
        AccountKey.ACCOUNTS_PAYABLE,
        purchasePaymentId,
        purchasePaymentName
    )
    applyDefaultAccount(
        accountItemsSnapshot,
        AccountKey.ACCOUNTS_PAYABLE,
        purchaseReturnReceiveId,
        purchaseReturnReceiveName
    )
    applyDefaultAccount(
        accountItemsSnapshot,
        AccountKey.ACCOUNTS_PAYABLE,
        receiveFromContactId,
        receiveFromContactName
    )
    applyDefaultAccount(
        accountItemsSnapshot,
        AccountKey.SERVICE_SALES_RETURNS,
        serviceSaleReturnId,
        serviceSaleReturnName
    )
    applyDefaultAccount(
        accountItemsSnapshot,
        AccountKey.SERVICE_PURCHASE_RETURNS,
        servicePurchaseReturnId,
        servicePurchaseReturnName
    )
}

/**
 * Reading preferenceRefreshTrigger.value here subscribes this item to it. Incrementing the trigger
 * recomposes the dropdown with the new value.
 */
@Composable
private fun LazyGridItemScope.DefaultAccountsTabItem(
    receivablePayableItems: SnapshotStateList<AccountItemResponse>,
    saleInvoiceReceiveId: MutableState<Long>,
    saleInvoiceReceiveName: MutableState<String>,
    accountItemsSnapshot: List<AccountItemResponse>,
    registerValidator: (() -> Unit) -> Unit,
    unregisterValidator: (() -> Unit) -> Unit,
    preferenceRefreshTrigger: MutableState<Int>,
) {
    DefaultAccountDropdown(
        TextKey.sales_invoice_receipt_voucher,
        receivablePayableItems,
        saleInvoiceReceiveId,
        saleInvoiceReceiveName,
        accountItemsSnapshot,
        listOf(AccountKey.ASSETS, AccountKey.LIABILITIES),
        listOf(DetailType.CONTACT),
        registerValidator,
        unregisterValidator,
        preferenceRefreshTrigger.value,
    )
}
