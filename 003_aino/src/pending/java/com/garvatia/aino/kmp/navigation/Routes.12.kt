package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface Routes {
    /**
     * Encoded keys come from SerialName, so properties can be renamed without changing them.
     */
    @Serializable
    data class InvoiceView(
        @SerialName("invoice_id") val invoiceId: Long,
        @SerialName("sale_price_update_product_ids") val salePriceUpdateProductIds: String? = null,
        @SerialName("show_sale_price_update_dialog") val showSalePriceUpdateDialog: Boolean = false,
    ) : Routes
    /**
     * Here the property names are the encoded keys.
     */
    @Serializable
    data class CashFlow(
        val direction: String,
        val type: String? = null,
    ) : Routes
}
