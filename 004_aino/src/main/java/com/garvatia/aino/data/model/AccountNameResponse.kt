/*
 * Maps the JSON keys account_id and name to an account's numeric id and its name.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AccountNameResponse(
    @SerialName("account_id")
    val accountId: Long,
    @SerialName("name")
    val name: String
)
