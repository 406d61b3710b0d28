/*
 * Kotlinx-serializable request body pairing an AccountKey with OtherBalanceItemRequest entries,
 * encoded under the JSON keys account_key and items.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OtherBalanceListRequest(
    @SerialName("account_key") val accountKey: AccountKey,
    @SerialName("items") val items: List<OtherBalanceItemRequest>
)
