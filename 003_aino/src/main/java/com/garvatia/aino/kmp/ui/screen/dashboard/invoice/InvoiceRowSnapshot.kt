/*
 * Holds one invoice row's state as a serializable value: the chosen product's details and price
 * list, its unit and conversion data, tax settings, and editable inputs kept as
 * InvoiceTextFieldSnapshot values. Prices, rates and inventory are stored as strings, not numbers.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import com.garvatia.aino.data.model.ProductPriceItemResponse
import kotlinx.serialization.Serializable

/**
 * Every field but id has a default, so kotlinx.serialization can decode data that lacks those
 * keys. A row saved with only id comes back with quantity "1", unit price "0", unit type "MAIN",
 * conversion rate "1" and discount mode "AMOUNT".
 */
@Serializable
private data class InvoiceRowSnapshot(
    val id: Long,
    val productId: Long? = null,
    val productName: String = "",
    val productAccountingCode: Long = 0,
    val productType: String? = null,
    val productSalesPrice: String = "0",
    val productPurchasePrice: String = "0",
    val productInventory: String = "0",
    val productMinimumOrder: String = "0",
    val productLastSalesPrice: String? = null,
    val productPriceList: List<ProductPriceItemResponse> = emptyList(),
    val copiedFromRowId: Long? = null,
    val productError: String = "",
    val description: InvoiceTextFieldSnapshot = InvoiceTextFieldSnapshot(),
    val unitType: String = "MAIN",
    val unitName: String = "",
    val mainUnit: String = "",
    val subUnit: String = "",
    val conversionRate: String = "1",
    val baseUnitPrice: String = "0",
    val taxRate: String = "0",
    val isTaxable: Boolean = false,
    val quantity: InvoiceTextFieldSnapshot = InvoiceTextFieldSnapshot("1"),
    val unitPrice: InvoiceTextFieldSnapshot = InvoiceTextFieldSnapshot("0"),
    val discount: InvoiceTextFieldSnapshot = InvoiceTextFieldSnapshot("0"),
    val discountCalculationMode: String = "AMOUNT",
    val discountPercent: String = "0",
    val tax: InvoiceTextFieldSnapshot = InvoiceTextFieldSnapshot("0"),
)
