package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface Routes {

    @Serializable
    data class SecurityLockChoose(
        @SerialName("check_pass") val checkPass: Boolean,
    ) : Routes

    @Serializable
    data object Filter : Routes

    @Serializable
    data class OperationFlow(
        @SerialName("start") val start: String,
        @SerialName("cash_flow_type") val cashFlowType: String? = null,
    ) : Routes
}
