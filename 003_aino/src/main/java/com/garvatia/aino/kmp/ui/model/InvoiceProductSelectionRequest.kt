/*
 * Carries the settings for a product selection on an invoice: invoice type, zero-stock hiding,
 * chosen sales price and already selected items.
 */
package com.garvatia.aino.kmp.ui.model

import com.garvatia.aino.data.model.InvoiceType
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a caller can build it with no arguments and kotlinx
 * deserialization accepts input that omits fields.
 */
@Serializable
data class InvoiceProductSelectionRequest(
    val invoiceType: InvoiceType = InvoiceType.SALE,
    val hideZeroStockItems: Boolean = false,
    val selectedSalesPriceTitle: String? = null,
    val selectedSalesPriceOrder: Int? = null,
    val selectedItems: List<InvoiceProductSelectionItem> = emptyList()
)
