/*
 * Serializable wrapper whose JSON key "list" holds the
 * LegalReserveRetainedEarningsBalanceItemResponse entries of a response.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LegalReserveRetainedEarningsBalanceDataResponse(
    @SerialName("list")
    val list: List<LegalReserveRetainedEarningsBalanceItemResponse>,
)
