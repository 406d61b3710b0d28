package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface Routes {
    @Serializable
    data class OperationTransfer(
        @SerialName("transfer_id") val transferId: Long? = null,
    ) : Routes

    /**
     * All fields default to null; SerialName keeps the snake_case keys fixed when properties are
     * renamed.
     */
    @Serializable
    data class DialogOperationPayment(
        @SerialName("cash_flow_id") val cashFlowId: Long? = null,
        @SerialName("copy_from_cash_flow_id") val copyFromCashFlowId: Long? = null,
        @SerialName("invoice_id") val invoiceId: Long? = null,
        @SerialName("type") val type: String? = null,
    ) : Routes

}
