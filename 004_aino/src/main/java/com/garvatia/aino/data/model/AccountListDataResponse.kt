/*
 * Holds the account items read from or written to the serialized key account_list.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AccountListDataResponse(
    @SerialName("account_list") val accountList: List<AccountItemResponse>
)
