package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.garvatia.aino.data.model.AccountItemResponse
import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.kmp.ui.model.SimpleListItem

import kotlin.collections.listOf

/**
 * All three lists and the eight names are read from the same snapshot, so the choices and labels
 * shown agree with each other.
 */
internal fun updateDefaultAccounts(
    receivablePayableItems: SnapshotStateList<SimpleListItem>,
    accountItemsSnapshot: List<AccountItemResponse>,
    serviceSaleReturnItems: SnapshotStateList<SimpleListItem>,
    servicePurchaseReturnItems: SnapshotStateList<SimpleListItem>,
    saleInvoiceReceiveId: MutableState<Long>,
    saleInvoiceReceiveName: MutableState<String?>,
    saleReturnPaymentId: MutableState<Long>,
    saleReturnPaymentName: MutableState<String?>,
    purchasePaymentId: MutableState<Long>,
    purchasePaymentName: MutableState<String?>,
    purchaseReturnReceiveId: MutableState<Long>,
    purchaseReturnReceiveName: MutableState<String?>,
    receiveFromContactId: MutableState<Long>,
    receiveFromContactName: MutableState<String?>,
    paymentToContactId: MutableState<Long>,
    paymentToContactName: MutableState<String?>,
    serviceSaleReturnId: MutableState<Long>,
    serviceSaleReturnName: MutableState<String?>,
    servicePurchaseReturnId: MutableState<Long>,
    servicePurchaseReturnName: MutableState<String?>,
) {
    // Each list is rebuilt from only the accounts under its two keys.
    updateAccountItems(
        targetItems = receivablePayableItems,
        accountKeys = listOf(AccountKey.ACCOUNTS_RECEIVABLE, AccountKey.ACCOUNTS_PAYABLE),
        accountItems = accountItemsSnapshot,
    )
    updateAccountItems(
        targetItems = serviceSaleReturnItems,
        accountKeys = listOf(AccountKey.SERVICE_REVENUE, AccountKey.SERVICE_SALES_RETURNS),
        accountItems = accountItemsSnapshot,
    )
    updateAccountItems(
        targetItems = servicePurchaseReturnItems,
        accountKeys = listOf(AccountKey.SERVICE_PURCHASES, AccountKey.SERVICE_PURCHASE_RETURNS),
        accountItems = accountItemsSnapshot,
    )
    // Each selected account id is paired with the state that shows its name. A new default-account
    // setting needs a parameter and an entry here.
    updateAccountNames(
        accountItems = accountItemsSnapshot,
        targets = listOf(
            saleInvoiceReceiveId to saleInvoiceReceiveName,
            saleReturnPaymentId to saleReturnPaymentName,
            purchasePaymentId to purchasePaymentName,
            purchaseReturnReceiveId to purchaseReturnReceiveName,
            receiveFromContactId to receiveFromContactName,
            paymentToContactId to paymentToContactName,
            serviceSaleReturnId to serviceSaleReturnName,
            servicePurchaseReturnId to servicePurchaseReturnName,
        ),
    )
}

private fun updateAccountItems(
    targetItems: SnapshotStateList<SimpleListItem>,
    accountKeys: List<AccountKey>,
    accountItems: List<AccountItemResponse>,
) = targetItems.updateAccountItems(accountKeys, accountItems)

private fun updateAccountNames(
    accountItems: List<AccountItemResponse>,
    targets: List<Pair<MutableState<Long>, MutableState<String?>>>,
) = updateAccountNames(
    accountItems,
    targets.map { (idState, nameState) -> idState.asNullableId() to MappedState(nameState, { it.orEmpty() }, { it }) },
)
