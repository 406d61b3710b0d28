/*
 * Serializable container whose only field is the list of per-account balance items.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AccountBalanceDataResponse(
    val list: List<AccountBalanceItemResponse>
)
