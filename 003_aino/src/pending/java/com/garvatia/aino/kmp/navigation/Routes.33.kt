package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface Routes {
    @Serializable
    data class OperationBalanceScreen(
        @SerialName("item_key")
        val itemKey: String,
        @SerialName("read_only")
        val readOnly: Boolean = false,
    ) : Routes

    /**
     * A null groupId is the default; groupType is always required.
     */
    @Serializable
    data class DialogOperationGroupScreen(
        @SerialName("group_id")
        val groupId: Long? = null,
        @SerialName("group_type")
        val groupType: String,
    ) : Routes
}
