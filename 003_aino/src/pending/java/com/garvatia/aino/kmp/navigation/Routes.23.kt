package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface Routes {
    @Serializable
    data class OperationInvoice(
        @SerialName("invoice_id") val invoiceId: Long? = null,
        @SerialName("copy_from_invoice_id") val copyFromInvoiceId: Long? = null,
        @SerialName("copy_invoice_type") val copyInvoiceType: String? = null,
        @SerialName("return_from_invoice_id") val returnFromInvoiceId: Long? = null,
        @SerialName("initial_invoice_type") val initialInvoiceType: String? = null,
    ) : Routes
}
