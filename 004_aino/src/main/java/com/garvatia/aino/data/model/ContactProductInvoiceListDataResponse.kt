/*
 * Holds the invoice entries read from the required JSON key invoice_list.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ContactProductInvoiceListDataResponse(
    @SerialName("invoice_list")
    val invoiceList: List<ContactProductInvoiceItemResponse>,
)
