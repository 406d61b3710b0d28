package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface Routes {

    /**
     * SerialName fixes the encoded keys, so renaming these properties keeps them stable; type may
     * be omitted.
     */
    @Serializable
    data class CashFlowView(
        @SerialName("cash_flow_id") val cashFlowId: Long,
        @SerialName("direction") val direction: String,
        @SerialName("type") val type: String? = null,
    ) : Routes

    @Serializable
    data object Transfer : Routes

    @Serializable
    data class TransferView(
        @SerialName("transfer_id") val transferId: Long,
    ) : Routes

    @Serializable
    data object Document : Routes
}
