package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// The OperationPayment route, with its optional cash flow, copy source, invoice and type fields.
@Serializable
sealed interface Routes {

    /**
     * Every field defaults to null, so the route can be built with no arguments; keys serialize in
     * snake_case.
     */
    @Serializable
    data class OperationPayment(
        @SerialName("cash_flow_id") val cashFlowId: Long? = null,
        @SerialName("copy_from_cash_flow_id") val copyFromCashFlowId: Long? = null,
        @SerialName("invoice_id") val invoiceId: Long? = null,
        @SerialName("type") val type: String? = null,
    ) : Routes

}
