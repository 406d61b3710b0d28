/*
 * Serializable request body carrying one nullable account id under the JSON key account_id.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AccountIdRequest(
    @SerialName("account_id") val accountId: Long?
)
