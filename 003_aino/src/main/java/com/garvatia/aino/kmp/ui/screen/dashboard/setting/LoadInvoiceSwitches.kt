/*
 * Copies ten invoice preferences from a map keyed by PreferenceKey into the screen's Boolean
 * MutableState holders, one key per holder. Each entry is looked up with valueOf and converted
 * with toBooleanPref before it is written to value, so Compose code reading these states sees the
 * loaded settings.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.runtime.MutableState
import com.garvatia.aino.data.model.PreferenceItemResponse
import com.garvatia.aino.data.model.PreferenceKey
import com.garvatia.aino.utils.toBooleanPref

/**
 * The caller owns the states, and this function only writes them. All ten parameters share one
 * type, so two swapped arguments at a call site would silently load a setting into the wrong
 * switch.
 */
private fun loadInvoiceSwitches(
    preferences: Map<PreferenceKey, PreferenceItemResponse>,
    invoiceAutoUpdateSalesPrice: MutableState<Boolean>,
    invoiceAutoUpdatePurchasePrice: MutableState<Boolean>,
    invoiceAllowSaveWithLowStock: MutableState<Boolean>,
    invoiceHideZeroStockItems: MutableState<Boolean>,
    invoiceAllowDuplicateRows: MutableState<Boolean>,
    invoiceSeparateTempAndFinalNumbering: MutableState<Boolean>,
    invoiceDisableTax: MutableState<Boolean>,
    invoiceAllowSaveWithLowCredit: MutableState<Boolean>,
    invoiceWarnSaleBelowPurchase: MutableState<Boolean>,
    invoiceShowUpdateSalePriceMessage: MutableState<Boolean>,
) {
    // Each holder is paired with the key of the same name; keep these pairs matched when adding or
    // renaming a setting.
    invoiceAutoUpdateSalesPrice.value =
        preferences.valueOf(PreferenceKey.INVOICE_AUTO_UPDATE_SALES_PRICE).toBooleanPref()
    invoiceAutoUpdatePurchasePrice.value =
        preferences.valueOf(PreferenceKey.INVOICE_AUTO_UPDATE_PURCHASE_PRICE).toBooleanPref()
    invoiceAllowSaveWithLowStock.value =
        preferences.valueOf(PreferenceKey.INVOICE_ALLOW_SAVE_WITH_LOW_STOCK).toBooleanPref()
    invoiceHideZeroStockItems.value =
        preferences.valueOf(PreferenceKey.INVOICE_HIDE_ZERO_STOCK_ITEMS).toBooleanPref()
    invoiceAllowDuplicateRows.value =
        preferences.valueOf(PreferenceKey.INVOICE_ALLOW_DUPLICATE_ROWS).toBooleanPref()
    invoiceSeparateTempAndFinalNumbering.value =
        preferences.valueOf(PreferenceKey.INVOICE_SEPARATE_TEMP_AND_FINAL_NUMBERING).toBooleanPref()
    invoiceDisableTax.value =
        preferences.valueOf(PreferenceKey.INVOICE_DISABLE_TAX).toBooleanPref()
    invoiceAllowSaveWithLowCredit.value =
        preferences.valueOf(PreferenceKey.INVOICE_ALLOW_SAVE_WITH_LOW_CREDIT).toBooleanPref()
    invoiceWarnSaleBelowPurchase.value =
        preferences.valueOf(PreferenceKey.INVOICE_WARN_SALE_BELOW_PURCHASE).toBooleanPref()
    invoiceShowUpdateSalePriceMessage.value =
        preferences.valueOf(PreferenceKey.INVOICE_SHOW_UPDATE_SALE_PRICE_MESSAGE).toBooleanPref()
}
