/*
 * Serializable payload for one payment of a cash-flow type, with optional account, contact,
 * invoice and project IDs.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName sets snake_case JSON keys; nullable IDs have no defaults, so decoding requires each
 * key, even if null.
 */
@Serializable
data class AddPaymentRequest(
    val type: CashFlowType,
    @SerialName("account_id")
    val accountId: Long?,
    @SerialName("contact_id")
    val contactId: Long?,
    @SerialName("invoice_id")
    val invoiceId: Long?,

    @SerialName("project_id")
    val projectId: Long?,
    val number: Long?,
    val date: LocalDateTime,
    val description: String,
    @SerialName("sources")
    val sources: List<PaymentSourceRequest>,
    val list: List<PaymentItemRequest>
)
