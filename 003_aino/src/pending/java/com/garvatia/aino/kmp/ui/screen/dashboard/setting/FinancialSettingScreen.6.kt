package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.AccountItemResponse
import com.garvatia.aino.data.model.EditPreferenceRequest
import com.garvatia.aino.data.model.PreferenceItemRequest
import com.garvatia.aino.data.model.PreferenceItemResponse
import com.garvatia.aino.data.model.PreferenceKey
import com.garvatia.aino.kmp.ui.component.ScrollLazyVerticalGrid

// Tab for choosing the default accounts; it registers its save action with the parent screen.
@Composable
private fun DefaultAccountsTab(
    columns: Int,
    preferences: Map<PreferenceKey, PreferenceItemResponse>,
    registerOnSave: (() -> Unit) -> Unit,
    onSavePreferences: (EditPreferenceRequest) -> Unit,
    accountItems: SnapshotStateList<AccountItemResponse>,
) {
    // Save runs only when every validator registered here returns true. An empty list passes, so
    // saving is allowed before any picker has registered.
    val validators = remember { mutableStateListOf<() -> Boolean>() }
    // Remembered so each recomposition hands the pickers the same lambda instance. A new lambda on
    // each pass would differ from the one a picker registered earlier.
    val registerValidator: (() -> Boolean) -> Unit =
        remember { { validators.add(it) } }
    // Removes by equality with the function a picker registered, so the picker must pass back the
    // same instance it added.
    val unregisterValidator: (() -> Boolean) -> Unit =
        remember { { validators.remove(it) } }
    // A null id means no account is chosen for that slot. On save a null id is sent as "0".
    var saleInvoiceReceiveId by rememberSaveable { mutableStateOf<Long?>(null) }
    var saleReturnPaymentId by rememberSaveable { mutableStateOf<Long?>(null) }
    var purchasePaymentId by rememberSaveable { mutableStateOf<Long?>(null) }
    var purchaseReturnReceiveId by rememberSaveable { mutableStateOf<Long?>(null) }
    var receiveFromContactId by rememberSaveable { mutableStateOf<Long?>(null) }
    var paymentToContactId by rememberSaveable { mutableStateOf<Long?>(null) }
    var serviceSaleReturnId by rememberSaveable { mutableStateOf<Long?>(null) }
    var servicePurchaseReturnId by rememberSaveable { mutableStateOf<Long?>(null) }
    // Text shown in each picker, kept alongside its id. It is rememberSaveable, so it survives
    // configuration changes together with the id.
    var saleInvoiceReceiveName by rememberSaveable { mutableStateOf("") }
    var saleReturnPaymentName by rememberSaveable { mutableStateOf("") }
    var purchasePaymentName by rememberSaveable { mutableStateOf("") }
    var purchaseReturnReceiveName by rememberSaveable { mutableStateOf("") }
    var receiveFromContactName by rememberSaveable { mutableStateOf("") }
    var paymentToContactName by rememberSaveable { mutableStateOf("") }
    var serviceSaleReturnName by rememberSaveable { mutableStateOf("") }
    var servicePurchaseReturnName by rememberSaveable { mutableStateOf("") }

    // Copied into a plain list so the effects below are keyed by content. LaunchedEffect compares
    // keys with equals, and List equality is element-wise, so the effects restart only when the
    // loaded accounts actually differ.
    val accountItemsSnapshot = accountItems.toList()

    val receivablePayableItems = remember { mutableStateListOf<AccountItemResponse>() }
    val serviceSaleReturnItems = remember { mutableStateListOf<AccountItemResponse>() }
    val servicePurchaseReturnItems = remember { mutableStateListOf<AccountItemResponse>() }

    var preferenceRefreshTrigger by remember { mutableStateOf(0) }

    // Rebuilds the three option lists whenever the loaded accounts change. An empty snapshot
    // leaves the previous lists and names untouched, so options do not flash empty while loading.
    LaunchedEffect(accountItemsSnapshot) {
        if (accountItemsSnapshot.isNotEmpty()) {
            // Cleared first so a rerun replaces the options instead of appending duplicates.
            receivablePayableItems.clear()
            serviceSaleReturnItems.clear()
            servicePurchaseReturnItems.clear()

            val receivable = accountItemsSnapshot.filter { it.key == "receivable" }
            val payable = accountItemsSnapshot.filter { it.key == "payable" }
            val netProfit = accountItemsSnapshot.filter { it.key == "net_profit_header" }
            val revenue = accountItemsSnapshot.filter { it.key == "revenue" }
            val expense = accountItemsSnapshot.filter { it.key == "expense" }

            // Receivable accounts come before payable ones, and the pickers show them in this
            // order.
            if (receivable.isNotEmpty()) {
                receivablePayableItems.addAll(receivable)
            }

            if (payable.isNotEmpty()) {
                receivablePayableItems.addAll(payable)
            }

            // A fixed "recycle / delete item" entry is placed first in the service sale-return
            // options. It is built here and is not taken from the loaded accounts.
            serviceSaleReturnItems.addAll(
                listOf(
                    AccountItemResponse(
                        name = "بازیافت / حذف ایتم",
                        key = "recycle_delete_item",
                    )
                )
            )

            if (revenue.isNotEmpty()) {
                serviceSaleReturnItems.addAll(revenue)
            }

            // The net-profit header accounts follow revenue in the sale-return options and follow
            // expense in the purchase-return options.
            if (netProfit.isNotEmpty()) {
                serviceSaleReturnItems.addAll(netProfit)
            }

            // The same fixed entry heads the service purchase-return options.
            servicePurchaseReturnItems.addAll(
                listOf(
                    AccountItemResponse(
                        name = "بازیافت / حذف ایتم",
                        key = "recycle_delete_item",
                    )
                )
            )

            if (expense.isNotEmpty()) {
                servicePurchaseReturnItems.addAll(expense)
            }

            if (netProfit.isNotEmpty()) {
                servicePurchaseReturnItems.addAll(netProfit)
            }

            // Keep the shown names of the chosen accounts in step with the loaded accounts.
            fun nameOf(id: Long?): String? =
                id?.let { sid -> accountItemsSnapshot.firstOrNull { it.id == sid }?.name }

            // A name is overwritten only when its id is set and still matches a loaded account.
            // Otherwise the earlier text is kept.
            nameOf(saleInvoiceReceiveId)?.let { saleInvoiceReceiveName = it }
            nameOf(saleReturnPaymentId)?.let { saleReturnPaymentName = it }
            nameOf(purchasePaymentId)?.let { purchasePaymentName = it }
            nameOf(purchaseReturnReceiveId)?.let { purchaseReturnReceiveName = it }
            nameOf(receiveFromContactId)?.let { receiveFromContactName = it }
            nameOf(paymentToContactId)?.let { paymentToContactName = it }
            nameOf(serviceSaleReturnId)?.let { serviceSaleReturnName = it }
            nameOf(servicePurchaseReturnId)?.let { servicePurchaseReturnName = it }
        }

    }

    // Keyed on both inputs so stored preferences are applied once accounts have arrived, whichever
    // loads first.
    LaunchedEffect(preferences, accountItemsSnapshot) {
        if (preferences.isEmpty()) {
            // With no preferences, bumping the trigger tells the pickers to refresh. It bumps
            // again on every rerun while preferences stay empty, for example each time the
            // accounts change.
            preferenceRefreshTrigger++
        } else {
            // Stored ids cannot be resolved to names yet; the effect reruns when the accounts
            // snapshot changes.
            if (accountItemsSnapshot.isEmpty()) return@LaunchedEffect

            // A value that is not a number, or an id with no matching account, is skipped. The
            // existing selection for that key is then left as it is. Keys outside the eight
            // default-account keys are ignored.
            preferences.forEach { (key, pref) ->
                val itemId = pref.value?.toLongOrNull() ?: return@forEach
                val item = accountItemsSnapshot.firstOrNull { it.id == itemId } ?: return@forEach

                when (key) {
                    PreferenceKey.DEFAULT_ACCOUNT_SALE_INVOICE_RECEIVE -> {
                        saleInvoiceReceiveId = item.id
                        saleInvoiceReceiveName = item.name.orEmpty()
                    }

                    PreferenceKey.DEFAULT_ACCOUNT_SALE_RETURN_PAYMENT -> {
                        saleReturnPaymentId = item.id
                        saleReturnPaymentName = item.name.orEmpty()
                    }

                    PreferenceKey.DEFAULT_ACCOUNT_PURCHASE_PAYMENT -> {
                        purchasePaymentId = item.id
                        purchasePaymentName = item.name.orEmpty()
                    }

                    PreferenceKey.DEFAULT_ACCOUNT_PURCHASE_RETURN_RECEIVE -> {
                        purchaseReturnReceiveId = item.id
                        purchaseReturnReceiveName = item.name.orEmpty()
                    }

                    PreferenceKey.DEFAULT_ACCOUNT_RECEIVE_FROM_CONTACT -> {
                        receiveFromContactId = item.id
                        receiveFromContactName = item.name.orEmpty()
                    }

                    PreferenceKey.DEFAULT_ACCOUNT_PAYMENT_TO_CONTACT -> {
                        paymentToContactId = item.id
                        paymentToContactName = item.name.orEmpty()
                    }

                    PreferenceKey.DEFAULT_ACCOUNT_SERVICE_SALE_RETURN -> {
                        serviceSaleReturnId = item.id
                        serviceSaleReturnName = item.name.orEmpty()
                    }

                    PreferenceKey.DEFAULT_ACCOUNT_SERVICE_PURCHASE_RETURN -> {
                        servicePurchaseReturnId = item.id
                        servicePurchaseReturnName = item.name.orEmpty()
                    }

                    else -> {}
                }
            }
        }
    }

    // Always sends all eight keys together, so a save overwrites every default account at once.
    val saveDefaultAccountsAction: () -> Unit = {
        if (validators.all { it() }) {
            val updatedPreferences = listOf(
                PreferenceItemRequest(
                    PreferenceKey.DEFAULT_ACCOUNT_SALE_INVOICE_RECEIVE,
                    (saleInvoiceReceiveId ?: 0L).toString()
                ),
                PreferenceItemRequest(
                    PreferenceKey.DEFAULT_ACCOUNT_SALE_RETURN_PAYMENT,
                    (saleReturnPaymentId ?: 0L).toString()
                ),
                PreferenceItemRequest(
                    PreferenceKey.DEFAULT_ACCOUNT_PURCHASE_PAYMENT,
                    (purchasePaymentId ?: 0L).toString()
                ),
                PreferenceItemRequest(
                    PreferenceKey.DEFAULT_ACCOUNT_PURCHASE_RETURN_RECEIVE,
                    (purchaseReturnReceiveId ?: 0L).toString()
                ),
                PreferenceItemRequest(
                    PreferenceKey.DEFAULT_ACCOUNT_RECEIVE_FROM_CONTACT,
                    (receiveFromContactId ?: 0L).toString()
                ),
                PreferenceItemRequest(
                    PreferenceKey.DEFAULT_ACCOUNT_PAYMENT_TO_CONTACT,
                    (paymentToContactId ?: 0L).toString()
                ),
                PreferenceItemRequest(
                    PreferenceKey.DEFAULT_ACCOUNT_SERVICE_SALE_RETURN,
                    (serviceSaleReturnId ?: 0L).toString()
                ),
                PreferenceItemRequest(
                    PreferenceKey.DEFAULT_ACCOUNT_SERVICE_PURCHASE_RETURN,
                    (servicePurchaseReturnId ?: 0L).toString()
                ),
            )
            onSavePreferences(EditPreferenceRequest(updatedPreferences.toMutableList()))
        }
    }

    // The save lambda is rebuilt on every composition with the current ids captured. The delegate
    // makes the once-registered callback call the newest one. Without it, save would send the ids
    // from the first composition.
    val saveDefaultAccountsActionDelegate by rememberUpdatedState(saveDefaultAccountsAction)
    // Registered once per entry into composition. Later state changes reach the parent through the
    // delegate rather than by registering again.
    LaunchedEffect(Unit) { registerOnSave { saveDefaultAccountsActionDelegate() } }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.End
        ) {
            // Fills only the slots whose id is still null. Existing choices are never replaced.
            // Cash/bank slots use the first account with key "cash_banks" in the "short" book.
            // Purchase slots use the first account named "موجودی بانکی". Contact slots use the
            // "payable" or "receivable" account in the "short" book. Service-return slots look the
            // fixed entry's name up in the loaded accounts, not in the option lists built above.
            // Here the shown text becomes the account's fullCode, taken from the first account
            // with that id and a non-empty name. If no such account exists, the previous text
            // stays. For example, a null purchase-payment slot takes the id of the first account
            // named "موجودی بانکی", and its text becomes that account's fullCode.
            Button(
                onClick = {
                    val byIdLong: (Long?) -> AccountItemResponse? = { id ->
                        id?.let { sid -> accountItemsSnapshot.firstOrNull { it.id == sid } }
                    }
                    val byKeyShort: (String) -> AccountItemResponse? = { key ->
                        accountItemsSnapshot.firstOrNull { it.key == key && it.book == "short" }
                    }
                    val byName: (String) -> AccountItemResponse? = { name ->
                        accountItemsSnapshot.firstOrNull { it.name == name }
                    }

                    saleInvoiceReceiveId = saleInvoiceReceiveId
                        ?: byKeyShort("cash_banks")?.id
                    saleInvoiceReceiveName = saleInvoiceReceiveId?.let { id ->
                        accountItemsSnapshot.firstOrNull { it.id == id && !it.name.isNullOrEmpty() }?.fullCode
                    } ?: saleInvoiceReceiveName

                    saleReturnPaymentId = saleReturnPaymentId
                        ?: byKeyShort("cash_banks")?.id
                    saleReturnPaymentName = saleReturnPaymentId?.let { id ->
                        accountItemsSnapshot.firstOrNull { it.id == id && !it.name.isNullOrEmpty() }?.fullCode
                    } ?: saleReturnPaymentName

                    purchasePaymentId = purchasePaymentId
                        ?: byIdLong(byName("موجودی بانکی")?.id)?.id
                    purchasePaymentName = purchasePaymentId?.let { id ->
                        accountItemsSnapshot.firstOrNull { it.id == id && !it.name.isNullOrEmpty() }?.fullCode
                    } ?: purchasePaymentName

                    purchaseReturnReceiveId = purchaseReturnReceiveId
                        ?: byIdLong(byName("موجودی بانکی")?.id)?.id
                    purchaseReturnReceiveName = purchaseReturnReceiveId?.let { id ->
                        accountItemsSnapshot.firstOrNull { it.id == id && !it.name.isNullOrEmpty() }?.fullCode
                    } ?: purchaseReturnReceiveName

                    paymentToContactId = paymentToContactId ?: byKeyShort("payable")?.id
                    paymentToContactName = paymentToContactId?.let { id ->
                        accountItemsSnapshot.firstOrNull { it.id == id && !it.name.isNullOrEmpty() }?.fullCode
                    } ?: paymentToContactName

                    receiveFromContactId = receiveFromContactId ?: byKeyShort("receivable")?.id
                    receiveFromContactName = receiveFromContactId?.let { id ->
                        accountItemsSnapshot.firstOrNull { it.id == id && !it.name.isNullOrEmpty() }?.fullCode
                    } ?: receiveFromContactName

                    serviceSaleReturnId = serviceSaleReturnId
                        ?: byIdLong(byName("بازیافت / حذف ایتم")?.id)?.id
                    serviceSaleReturnName = serviceSaleReturnId?.let { id ->
                        accountItemsSnapshot.firstOrNull { it.id == id && !it.name.isNullOrEmpty() }?.fullCode
                    } ?: serviceSaleReturnName

                    servicePurchaseReturnId = servicePurchaseReturnId
                        ?: byIdLong(byName("بازیافت / حذف ایتم")?.id)?.id
                    servicePurchaseReturnName = servicePurchaseReturnId?.let { id ->
                        accountItemsSnapshot.firstOrNull { it.id == id && !it.name.isNullOrEmpty() }?.fullCode
                    } ?: servicePurchaseReturnName
                },
                modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)
            ) {
                Text(text = "تکمیل حساب پیشفرض")
            }
        }

        // The column count comes from the caller. The eight sections fill the grid in the order
        // listed.
        ScrollLazyVerticalGrid(
            columns = GridCells.Fixed(columns),
            modifier = Modifier.fillMaxSize(),
            padding = PaddingValues(vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The first six sections all choose from the combined receivable and payable options.
            // Each section gets the shared trigger and the validator hooks, so it can take part in
            // the save check.
            singleSelectAccountPickerSection(
                title = "فروش / تسویه فاکتور خرید",
                fullCodeState = saleInvoiceReceiveName,
                onFullCodeChange = {},
                idState = saleInvoiceReceiveId,
                onIdChange = {},
                year = 1,
                items = { receivablePayableItems },
                onDismissRequest = {},
                showDialogState = false,
                preferenceRefreshTrigger = preferenceRefreshTrigger,
                registerValidator = registerValidator,
                unregisterValidator = unregisterValidator,
            )

            singleSelectAccountPickerSection(
                title = "برگشت از فروش / پرداخت هزینه های فاکتور فروش",
                fullCodeState = saleReturnPaymentName,
                onFullCodeChange = {},
                idState = saleReturnPaymentId,
                onIdChange = {},
                year = 2,
                items = { receivablePayableItems },
                onDismissRequest = {},
                showDialogState = false,
                preferenceRefreshTrigger = preferenceRefreshTrigger,
                registerValidator = registerValidator,
                unregisterValidator = unregisterValidator,
            )

            singleSelectAccountPickerSection(
                title = "پرداخت اصل / هزینه های فاکتور خرید",
                fullCodeState = purchasePaymentName,
                onFullCodeChange = {},
                idState = purchasePaymentId,
                onIdChange = {},
                year = 3,
                items = { receivablePayableItems },
                onDismissRequest = {},
                showDialogState = false,
                preferenceRefreshTrigger = preferenceRefreshTrigger,
                registerValidator = registerValidator,
                unregisterValidator = unregisterValidator,
            )

            singleSelectAccountPickerSection(
                title = "برگشت از خرید / هزینه های فاکتور خرید",
                fullCodeState = purchaseReturnReceiveName,
                onFullCodeChange = {},
                idState = purchaseReturnReceiveId,
                onIdChange = {},
                year = 2,
                items = { receivablePayableItems },
                onDismissRequest = {},
                showDialogState = false,
                preferenceRefreshTrigger = preferenceRefreshTrigger,
                registerValidator = registerValidator,
                unregisterValidator = unregisterValidator,
            )

            singleSelectAccountPickerSection(
                title = "دریافت از مشتری / دریافت هزینه های سرویس خدمات",
                fullCodeState = receiveFromContactName,
                onFullCodeChange = {},
                idState = receiveFromContactId,
                onIdChange = {},
                year = 0,
                items = { receivablePayableItems },
                onDismissRequest = {},
                showDialogState = false,
                preferenceRefreshTrigger = preferenceRefreshTrigger,
                registerValidator = registerValidator,
                unregisterValidator = unregisterValidator,
            )

            singleSelectAccountPickerSection(
                title = "پرداخت به تأمین کننده / پرداخت هزینه های سرویس خدمات",
                fullCodeState = paymentToContactName,
                onFullCodeChange = {},
                idState = paymentToContactId,
                onIdChange = {},
                year = 0,
                items = { receivablePayableItems },
                onDismissRequest = {},
                showDialogState = false,
                preferenceRefreshTrigger = preferenceRefreshTrigger,
                registerValidator = registerValidator,
                unregisterValidator = unregisterValidator,
            )

            // The two service-return sections use their own option lists, each headed by the fixed
            // recycle/delete entry.
            singleSelectAccountPickerSection(
                title = "برگشت از (فروشنده)خدمات / درآمدهای سرویس خدمات",
                fullCodeState = serviceSaleReturnName,
                onFullCodeChange = {},
                idState = serviceSaleReturnId,
                onIdChange = {},
                year = 0,
                items = { serviceSaleReturnItems },
                onDismissRequest = {},
                showDialogState = false,
                preferenceRefreshTrigger = preferenceRefreshTrigger,
                registerValidator = registerValidator,
                unregisterValidator = unregisterValidator,
            )

            singleSelectAccountPickerSection(
                title = "برگشت از (خریدار)خدمات / هزینه های سرویس خدمات",
                fullCodeState = servicePurchaseReturnName,
                onFullCodeChange = {},
                idState = servicePurchaseReturnId,
                onIdChange = {},
                year = 0,
                items = { servicePurchaseReturnItems },
                onDismissRequest = {},
                showDialogState = false,
                preferenceRefreshTrigger = preferenceRefreshTrigger,
                registerValidator = registerValidator,
                unregisterValidator = unregisterValidator,
            )
        }
    }
}
