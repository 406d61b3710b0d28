/*
 * Decodes a cash flow type plus nullable account and contact ids from snake_case JSON keys.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReturnPaidChequeDefaultsResponse(
    @SerialName("type") val type: CashFlowType,
    @SerialName("account_id") val accountId: Long?,
    @SerialName("contact_id") val contactId: Long?
)
