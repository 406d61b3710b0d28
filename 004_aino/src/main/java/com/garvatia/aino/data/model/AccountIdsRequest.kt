/*
 * Serializable request body carrying a list of account ids under the JSON key account_ids.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AccountIdsRequest(
    @SerialName("account_ids") val accountIds: List<Long>
)
