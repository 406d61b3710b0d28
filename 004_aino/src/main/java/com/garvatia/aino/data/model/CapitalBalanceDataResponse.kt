/*
 * Wraps a list of CapitalBalanceItemResponse entries in one object that kotlinx.serialization can
 * encode and decode.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CapitalBalanceDataResponse(
    val list: List<CapitalBalanceItemResponse>
)
