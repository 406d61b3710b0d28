package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.CheckCircle
import com.adamglin.phosphoricons.duotone.CircleHalf
import com.adamglin.phosphoricons.duotone.CurrencyCircleDollar
import com.adamglin.phosphoricons.duotone.EyeSlash
import com.adamglin.phosphoricons.duotone.Percent
import com.adamglin.phosphoricons.duotone.Repeat
import com.garvatia.aino.data.model.EditPreferenceRequest
import com.garvatia.aino.data.model.PreferenceItemRequest
import com.garvatia.aino.data.model.PreferenceItemResponse
import com.garvatia.aino.data.model.PreferenceKey
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.ScrollLazyVerticalGrid
import com.garvatia.aino.utils.toPrefString

/**
 * Invoice settings tab. It loads its switches from preferences and registers a save action with
 * the parent, which sends the switch values and the default contact through onSavePreferences.
 */
@Composable
private fun InvoiceTab(
    columns: Int,
    preferences: Map<PreferenceKey, PreferenceItemResponse>,
    registerOnSave: (() -> Unit) -> Unit,
    onSavePreferences: (EditPreferenceRequest) -> Unit,
    defaultContactId: MutableState<Long?>,
    defaultContactName: MutableState<String>,
) {
    // rememberSaveable keeps unsaved toggles across configuration changes. Each one starts as
    // false until the preferences effect fills it in.
    val invoiceAutoUpdateSalesPrice = rememberSaveable { mutableStateOf(false) }
    val invoiceAutoUpdatePurchasePrice = rememberSaveable { mutableStateOf(false) }
    val invoiceAllowSaveWithLowStock = rememberSaveable { mutableStateOf(false) }
    val invoiceHideZeroStockItems = rememberSaveable { mutableStateOf(false) }
    val invoiceAllowDuplicateRows = rememberSaveable { mutableStateOf(false) }
    val invoiceSeparateTempAndFinalNumbering = rememberSaveable { mutableStateOf(false) }
    val invoiceDisableTax = rememberSaveable { mutableStateOf(false) }
    val invoiceAllowSaveWithLowCredit = rememberSaveable { mutableStateOf(false) }
    val invoiceWarnSaleBelowPurchase = rememberSaveable { mutableStateOf(false) }
    val invoiceShowUpdateSalePriceMessage = rememberSaveable { mutableStateOf(false) }

    // Re-runs whenever a different preferences map arrives, and overwrites any unsaved toggles
    // with the stored values. A missing key, or any value other than "1", turns the switch off.
    LaunchedEffect(preferences) {
        invoiceAutoUpdateSalesPrice.value =
            (preferences[PreferenceKey.INVOICE_AUTO_UPDATE_SALES_PRICE]?.value == "1")
        invoiceAutoUpdatePurchasePrice.value =
            (preferences[PreferenceKey.INVOICE_AUTO_UPDATE_PURCHASE_PRICE]?.value == "1")
        invoiceAllowSaveWithLowStock.value =
            (preferences[PreferenceKey.INVOICE_ALLOW_SAVE_WITH_LOW_STOCK]?.value == "1")
        invoiceHideZeroStockItems.value =
            (preferences[PreferenceKey.INVOICE_HIDE_ZERO_STOCK_ITEMS]?.value == "1")
        invoiceAllowDuplicateRows.value =
            (preferences[PreferenceKey.INVOICE_ALLOW_DUPLICATE_ROWS]?.value == "1")
        invoiceSeparateTempAndFinalNumbering.value =
            (preferences[PreferenceKey.INVOICE_SEPARATE_TEMP_AND_FINAL_NUMBERING]?.value == "1")
        invoiceDisableTax.value = (preferences[PreferenceKey.INVOICE_DISABLE_TAX]?.value == "1")
        invoiceAllowSaveWithLowCredit.value =
            (preferences[PreferenceKey.INVOICE_ALLOW_SAVE_WITH_LOW_CREDIT]?.value == "1")
        invoiceWarnSaleBelowPurchase.value =
            (preferences[PreferenceKey.INVOICE_WARN_SALE_BELOW_PURCHASE]?.value == "1")
        invoiceShowUpdateSalePriceMessage.value =
            (preferences[PreferenceKey.INVOICE_SHOW_UPDATE_SALE_PRICE_MESSAGE]?.value == "1")
    }

    // Built once, with no keys. It holds the same MutableState objects declared above, so a toggle
    // made through the grid changes exactly the state that the save step and the preferences
    // effect read and write.
    val switches = remember {
        listOf(
            InvoiceSwitchState(
                PreferenceKey.INVOICE_AUTO_UPDATE_SALES_PRICE,
                invoiceAutoUpdateSalesPrice,
                TextKey.auto_update_sales_price,
                PhosphorIcons.Duotone.CurrencyCircleDollar
            ),
            InvoiceSwitchState(
                PreferenceKey.INVOICE_AUTO_UPDATE_PURCHASE_PRICE,
                invoiceAutoUpdatePurchasePrice,
                TextKey.auto_update_purchase_price,
                PhosphorIcons.Duotone.CurrencyCircleDollar
            ),
            InvoiceSwitchState(
                PreferenceKey.INVOICE_ALLOW_SAVE_WITH_LOW_STOCK,
                invoiceAllowSaveWithLowStock,
                TextKey.allow_invoices_when_inventory_is_insufficient,
                PhosphorIcons.Duotone.CheckCircle
            ),
            InvoiceSwitchState(
                PreferenceKey.INVOICE_HIDE_ZERO_STOCK_ITEMS,
                invoiceHideZeroStockItems,
                TextKey.hide_unavailable_stock,
                PhosphorIcons.Duotone.EyeSlash
            ),
            InvoiceSwitchState(
                PreferenceKey.INVOICE_ALLOW_DUPLICATE_ROWS,
                invoiceAllowDuplicateRows,
                TextKey.allow_duplicate_rows_in_invoices,
                PhosphorIcons.Duotone.Repeat
            ),
            InvoiceSwitchState(
                PreferenceKey.INVOICE_SEPARATE_TEMP_AND_FINAL_NUMBERING,
                invoiceSeparateTempAndFinalNumbering,
                TextKey.separate_temporary_and_permanent_invoice_numbers,
                PhosphorIcons.Duotone.CircleHalf
            ),
            InvoiceSwitchState(
                PreferenceKey.INVOICE_DISABLE_TAX,
                invoiceDisableTax,
                TextKey.disable_tax_in_invoices,
                PhosphorIcons.Duotone.Percent
            ),
            InvoiceSwitchState(
                PreferenceKey.INVOICE_ALLOW_SAVE_WITH_LOW_CREDIT,
                invoiceAllowSaveWithLowCredit,
                TextKey.allow_invoices_when_credit_limit_is_insufficient,
                PhosphorIcons.Duotone.CurrencyCircleDollar
            ),
            InvoiceSwitchState(
                PreferenceKey.INVOICE_WARN_SALE_BELOW_PURCHASE,
                invoiceWarnSaleBelowPurchase,
                TextKey.warn_sale_below_cost,
                PhosphorIcons.Duotone.CurrencyCircleDollar
            ),
            InvoiceSwitchState(
                PreferenceKey.INVOICE_SHOW_UPDATE_SALE_PRICE_MESSAGE,
                invoiceShowUpdateSalePriceMessage,
                TextKey.offer_sales_price_update,
                PhosphorIcons.Duotone.CurrencyCircleDollar
            )
        )
    }

    // Every save sends all ten switches plus the default contact, changed or not. The items follow
    // the order of the switches list.
    val saveInvoicePreferences = {
        val items = mutableListOf<PreferenceItemRequest>().apply {
            switches.forEach { add(PreferenceItemRequest(it.key, it.state.value.toPrefString())) }
            add(
                PreferenceItemRequest(
                    PreferenceKey.INVOICE_DEFAULT_CONTACT, (defaultContactId.value ?: 0L).toString()
                )
            )
        }
        onSavePreferences(EditPreferenceRequest(items))
    }
    // saveInvoicePreferences is a new lambda on every recomposition, capturing the current
    // defaultContactId. Holding it in updated state lets the callback registered once below reach
    // the newest one.
    val saveInvoicePreferencesActionState = rememberUpdatedState(saveInvoicePreferences)

    // The registered callback reads the latest save action, so saving always uses current values.
    LaunchedEffect(Unit) {
        registerOnSave {
            (saveInvoicePreferencesActionState.value)()
        }
    }

    ScrollLazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        modifier = Modifier.fillMaxSize().padding(horizontal = 20.dp),
        contentPadding = PaddingValues(vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The grid scope is passed in explicitly, so the content helper can add items to this
        // grid.
        invoiceTabGridContent(switches, defaultContactId, defaultContactName, this)
    }
}
