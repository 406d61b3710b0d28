/*
 * Wraps a list of invoice products, read from the serialized key invoice_product_list.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InvoiceProductListDataResponse(
    @SerialName("invoice_product_list")
    val invoiceProductList: List<InvoiceProductItemResponse>,
)
