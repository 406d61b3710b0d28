package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface Routes {

    // Arguments of the account transactions route.
    @Serializable
    data class AccountTransactions(
        @SerialName("account_id") val accountId: Long,
        @SerialName("account_name") val accountName: String,
        @SerialName("start_date") val startDate: String? = null,
        @SerialName("end_date") val endDate: String? = null,
        @SerialName("project_id") val projectId: Long? = null,
        @SerialName("project_name") val projectName: String = "",
        @SerialName("detail_type") val detailType: String? = null,
        @SerialName("detail_id") val detailId: Long? = null,
        @SerialName("detail_name") val detailName: String = "",
    ) : Routes
}
