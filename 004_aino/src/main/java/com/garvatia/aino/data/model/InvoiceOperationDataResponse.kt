/*
 * Holds one invoice operation payload decoded from snake_case JSON keys by kotlinx.serialization.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The invoice and product list are required; the price list and preferences fall back to empty
 * lists when their keys are absent.
 */
@Serializable
data class InvoiceOperationDataResponse(
    @SerialName("invoice")
    val invoice: InvoiceDetailResponse,
    @SerialName("invoice_product_list")
    val invoiceProductList: List<InvoiceProductItemResponse>,
    @SerialName("product_price_list")
    val productPriceList: List<ProductPriceListItemResponse> = ArrayList(),
    @SerialName("preferences")
    val preferences: List<PreferenceItemResponse> = ArrayList(),
)
