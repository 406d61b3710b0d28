package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface Routes {

    // Operations
    @Serializable
    data class OperationAccount(
        @SerialName("account_id")
        val accountId: Long? = null,
    ) : Routes

    /**
     * The key is account_id; omitting it leaves accountId null.
     */
    @Serializable
    data class DialogOperationAccount(
        @SerialName("account_id")
        val accountId: Long? = null,
    ) : Routes
}
