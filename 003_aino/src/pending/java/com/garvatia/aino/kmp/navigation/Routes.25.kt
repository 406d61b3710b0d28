package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface Routes {

    /**
     * SerialName keys fix the encoded field names, and null defaults let each argument be omitted.
     */
    @Serializable
    data class DialogOperationReceive(
        @SerialName("cash_flow_id") val cashFlowId: Long? = null,
        @SerialName("copy_from_cash_flow_id") val copyFromCashFlowId: Long? = null,
        @SerialName("invoice_id") val invoiceId: Long? = null,
        @SerialName("type") val type: String? = null,
    ) : Routes
}
