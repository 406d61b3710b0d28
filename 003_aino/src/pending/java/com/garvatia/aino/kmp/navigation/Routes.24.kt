package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface Routes {
    @Serializable
    data class DialogOperationInvoice(
        @SerialName("invoice_id")
        val invoiceId: Long? = null,
    ) : Routes {
        /**
         * An empty companion lets extensions be declared on the route type.
         */
        companion object Companion
    }

    /**
     * Every field defaults to null, so missing keys decode cleanly; the serial names, not the
     * property names, are the encoded keys.
     */
    @Serializable
    data class OperationReceive(
        @SerialName("cash_flow_id")
        val cashFlowId: Long? = null,
        @SerialName("copy_from_cash_flow_id")
        val copyFromCashFlowId: Long? = null,
        @SerialName("invoice_id")
        val invoiceId: Long? = null,
        @SerialName("type")
        val type: String? = null,
    ) : Routes {
        companion object Companion
    }

}
