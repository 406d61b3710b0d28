package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.i18n.TextKey

/**
 * Contact-based default: the dropdown for a sales-return payment voucher offers only accounts
 * under ASSETS or LIABILITIES with detail type CONTACT, drawn from the shared
 * receivablePayableItems list.
 */
@Composable
private fun DefaultAccountsTab_lambda_29_1_0_1(
    receivablePayableItems: SnapshotStateList<*>,
    saleReturnPaymentId: MutableState<*>,
    saleReturnPaymentName: MutableState<*>,
    accountItemsSnapshot: List<*>,
    registerValidator: (Any?) -> Unit,
    unregisterValidator: (Any?) -> Unit,
    preferenceRefreshTrigger: MutableState<Int>,
    itemScope: LazyGridItemScope,
) {
    // The label key is fixed per item. Swapping it between these functions relabels a dropdown
    // without changing which id and name states it writes.
    val sales_return_invoice_payment_voucher_GNLRIZk = TextKey.sales_return_invoice_payment_voucher_GNLRIZk
    DefaultAccountDropdown_feOGKSs(
        sales_return_invoice_payment_voucher_GNLRIZk,
        receivablePayableItems,
        saleReturnPaymentId,
        saleReturnPaymentName,
        accountItemsSnapshot,
        listOf(AccountKey.ASSETS,AccountKey.LIABILITIES),
        listOf(DetailType.CONTACT),
        registerValidator,
        unregisterValidator,
        preferenceRefreshTrigger.value,
    )
}

/**
 * Contact-based default for a purchase payment voucher, with the same ASSETS/LIABILITIES and
 * CONTACT filter as the other receivable/payable dropdowns.
 */
@Composable
private fun DefaultAccountsTab_lambda_29_1_0_2(
    receivablePayableItems: SnapshotStateList<*>,
    purchasePaymentId: MutableState<*>,
    purchasePaymentName: MutableState<*>,
    accountItemsSnapshot: List<*>,
    registerValidator: (Any?) -> Unit,
    unregisterValidator: (Any?) -> Unit,
    preferenceRefreshTrigger: MutableState<Int>,
    itemScope: LazyGridItemScope,
) {
    val purchase_invoice_payment_voucher_GNLRIZk = TextKey.purchase_invoice_payment_voucher_GNLRIZk
    DefaultAccountDropdown_feOGKSs(
        purchase_invoice_payment_voucher_GNLRIZk,
        receivablePayableItems,
        purchasePaymentId,
        purchasePaymentName,
        accountItemsSnapshot,
        listOf(AccountKey.ASSETS,AccountKey.LIABILITIES),
        listOf(DetailType.CONTACT),
        registerValidator,
        unregisterValidator,
        preferenceRefreshTrigger.value,
    )
}

/**
 * Contact-based default for a purchase-return receipt voucher, with the same account filter and
 * shared item list.
 */
@Composable
private fun DefaultAccountsTab_lambda_29_1_0_3(
    receivablePayableItems: SnapshotStateList<*>,
    purchaseReturnReceiveId: MutableState<*>,
    purchaseReturnReceiveName: MutableState<*>,
    accountItemsSnapshot: List<*>,
    registerValidator: (Any?) -> Unit,
    unregisterValidator: (Any?) -> Unit,
    preferenceRefreshTrigger: MutableState<Int>,
    itemScope: LazyGridItemScope,
) {
    val purchase_return_invoice_receipt_voucher_GNLRIZk = TextKey.purchase_return_invoice_receipt_voucher_GNLRIZk
    DefaultAccountDropdown_feOGKSs(
        purchase_return_invoice_receipt_voucher_GNLRIZk,
        receivablePayableItems,
        purchaseReturnReceiveId,
        purchaseReturnReceiveName,
        accountItemsSnapshot,
        listOf(AccountKey.ASSETS,AccountKey.LIABILITIES),
        listOf(DetailType.CONTACT),
        registerValidator,
        unregisterValidator,
        preferenceRefreshTrigger.value,
    )
}

/**
 * Contact-based default for a receipt from a contact.
 */
@Composable
private fun DefaultAccountsTab_lambda_29_1_0_4(
    receivablePayableItems: SnapshotStateList<*>,
    receiveFromContactId: MutableState<*>,
    receiveFromContactName: MutableState<*>,
    accountItemsSnapshot: List<*>,
    registerValidator: (Any?) -> Unit,
    unregisterValidator: (Any?) -> Unit,
    preferenceRefreshTrigger: MutableState<Int>,
    itemScope: LazyGridItemScope,
) {
    val receipt_from_contact_GNLRIZk = TextKey.receipt_from_contact_GNLRIZk
    DefaultAccountDropdown_feOGKSs(
        receipt_from_contact_GNLRIZk,
        receivablePayableItems,
        receiveFromContactId,
        receiveFromContactName,
        accountItemsSnapshot,
        listOf(AccountKey.ASSETS,AccountKey.LIABILITIES),
        listOf(DetailType.CONTACT),
        registerValidator,
        unregisterValidator,
        preferenceRefreshTrigger.value,
    )
}

/**
 * Contact-based default for a payment to a contact.
 */
@Composable
private fun DefaultAccountsTab_lambda_29_1_0_5(
    receivablePayableItems: SnapshotStateList<*>,
    paymentToContactId: MutableState<*>,
    paymentToContactName: MutableState<*>,
    accountItemsSnapshot: List<*>,
    registerValidator: (Any?) -> Unit,
    unregisterValidator: (Any?) -> Unit,
    preferenceRefreshTrigger: MutableState<Int>,
    itemScope: LazyGridItemScope,
) {
    val payment_to_contact_voucher_GNLRIZk = TextKey.payment_to_contact_voucher_GNLRIZk
    DefaultAccountDropdown_feOGKSs(
        payment_to_contact_voucher_GNLRIZk,
        receivablePayableItems,
        paymentToContactId,
        paymentToContactName,
        accountItemsSnapshot,
        listOf(AccountKey.ASSETS,AccountKey.LIABILITIES),
        listOf(DetailType.CONTACT),
        registerValidator,
        unregisterValidator,
        preferenceRefreshTrigger.value,
    )
}

/**
 * Service-based default: unlike the contact ones, it is limited to REVENUE or EXPENSES accounts
 * with detail type SERVICE. It also takes its own serviceSaleReturnItems list rather than
 * receivablePayableItems.
 */
@Composable
private fun DefaultAccountsTab_lambda_29_1_0_6(
    serviceSaleReturnItems: SnapshotStateList<*>,
    serviceSaleReturnId: MutableState<*>,
    serviceSaleReturnName: MutableState<*>,
    accountItemsSnapshot: List<*>,
    registerValidator: (Any?) -> Unit,
    unregisterValidator: (Any?) -> Unit,
    preferenceRefreshTrigger: MutableState<Int>,
    itemScope: LazyGridItemScope,
) {
    val service_sales_return_GNLRIZk = TextKey.service_sales_return_GNLRIZk
    DefaultAccountDropdown_feOGKSs(
        service_sales_return_GNLRIZk,
        serviceSaleReturnItems,
        serviceSaleReturnId,
        serviceSaleReturnName,
        accountItemsSnapshot,
        listOf(AccountKey.REVENUE,AccountKey.EXPENSES),
        listOf(DetailType.SERVICE),
        registerValidator,
        unregisterValidator,
        preferenceRefreshTrigger.value,
    )
}

/**
 * Service-based default for purchase returns, with the same REVENUE/EXPENSES and SERVICE filter as
 * the sales-return one but its own item list and id/name states.
 */
@Composable
private fun DefaultAccountsTab_lambda_29_1_0_7(
    servicePurchaseReturnItems: SnapshotStateList<*>,
    servicePurchaseReturnId: MutableState<*>,
    servicePurchaseReturnName: MutableState<*>,
    accountItemsSnapshot: List<*>,
    registerValidator: (Any?) -> Unit,
    unregisterValidator: (Any?) -> Unit,
    preferenceRefreshTrigger: MutableState<Int>,
    itemScope: LazyGridItemScope,
) {
    val service_purchase_return_GNLRIZk = TextKey.service_purchase_return_GNLRIZk
    DefaultAccountDropdown_feOGKSs(
        service_purchase_return_GNLRIZk,
        servicePurchaseReturnItems,
        servicePurchaseReturnId,
        servicePurchaseReturnName,
        accountItemsSnapshot,
        listOf(AccountKey.REVENUE,AccountKey.EXPENSES),
        listOf(DetailType.SERVICE),
        registerValidator,
        unregisterValidator,
        preferenceRefreshTrigger.value,
    )
}

// Each default-account dropdown of the tab is added as its own grid item.
private fun DefaultAccountsTab_lambda_29_1_0(
    receivablePayableItems: SnapshotStateList<*>,
    saleInvoiceReceiveId: MutableState<*>,
    saleInvoiceReceiveName: MutableState<*>,
    accountItemsSnapshot: List<*>,
    registerValidator: (Any?) -> Unit,
    unregisterValidator: (Any?) -> Unit,
    preferenceRefreshTrigger: MutableState<Int>,
    saleReturnPaymentId: MutableState<*>,
    saleReturnPaymentName: MutableState<*>,
    purchasePaymentId: MutableState<*>,
    purchasePaymentName: MutableState<*>,
    purchaseReturnReceiveId: MutableState<*>,
    purchaseReturnReceiveName: MutableState<*>,
    receiveFromContactId: MutableState<*>,
    receiveFromContactName: MutableState<*>,
    paymentToContactId: MutableState<*>,
    paymentToContactName: MutableState<*>,
    serviceSaleReturnItems: SnapshotStateList<*>,
    serviceSaleReturnId: MutableState<*>,
    serviceSaleReturnName: MutableState<*>,
    servicePurchaseReturnItems: SnapshotStateList<*>,
    servicePurchaseReturnId: MutableState<*>,
    servicePurchaseReturnName: MutableState<*>,
    gridScope: LazyGridScope,
) {
    // The order of these item calls is the order the dropdowns appear in the grid. The first six
    // are contact-based and all read receivablePayableItems. The last two are service-based and
    // each have their own list. Every item gets the same accountItemsSnapshot, validator pair and
    // refresh trigger.
    gridScope.item {
        DefaultAccountsTab_lambda_29_1_0_0(
            receivablePayableItems,
            saleInvoiceReceiveId,
            saleInvoiceReceiveName,
            accountItemsSnapshot,
            registerValidator,
            unregisterValidator,
            preferenceRefreshTrigger,
            this
        )
    }
    gridScope.item {
        DefaultAccountsTab_lambda_29_1_0_1(
            receivablePayableItems,
            saleReturnPaymentId,
            saleReturnPaymentName,
            accountItemsSnapshot,
            registerValidator,
            unregisterValidator,
            preferenceRefreshTrigger,
            this
        )
    }
    gridScope.item {
        DefaultAccountsTab_lambda_29_1_0_2(
            receivablePayableItems,
            purchasePaymentId,
            purchasePaymentName,
            accountItemsSnapshot,
            registerValidator,
            unregisterValidator,
            preferenceRefreshTrigger,
            this
        )
    }
    gridScope.item {
        DefaultAccountsTab_lambda_29_1_0_3(
            receivablePayableItems,
            purchaseReturnReceiveId,
            purchaseReturnReceiveName,
            accountItemsSnapshot,
            registerValidator,
            unregisterValidator,
            preferenceRefreshTrigger,
            this
        )
    }
    gridScope.item {
        DefaultAccountsTab_lambda_29_1_0_4(
            receivablePayableItems,
            receiveFromContactId,
            receiveFromContactName,
            accountItemsSnapshot,
            registerValidator,
            unregisterValidator,
            preferenceRefreshTrigger,
            this
        )
    }
    gridScope.item {
        DefaultAccountsTab_lambda_29_1_0_5(
            receivablePayableItems,
            paymentToContactId,
            paymentToContactName,
            accountItemsSnapshot,
            registerValidator,
            unregisterValidator,
            preferenceRefreshTrigger,
            this
        )
    }
    // Unlike the items above, this one and the next pass a service item list rather than
    // receivablePayableItems.
    gridScope.item {
        DefaultAccountsTab_lambda_29_1_0_6(
            serviceSaleReturnItems,
            serviceSaleReturnId,
            serviceSaleReturnName,
            accountItemsSnapshot,
            registerValidator,
            unregisterValidator,
            preferenceRefreshTrigger,
            this
        )
    }
    gridScope.item {
        DefaultAccountsTab_lambda_29_1_0_7(
            servicePurchaseReturnItems,
            servicePurchaseReturnId,
            servicePurchaseReturnName,
            accountItemsSnapshot,
            registerValidator,
            unregisterValidator,
            preferenceRefreshTrigger,
            this
        )
    }
}
