/*
 * Describes an edit to an existing payment, identified by paymentId, as a serializable request
 * body; account, contact, project and number may be null.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties without SerialName keep their Kotlin names as JSON keys.
 */
@Serializable
data class EditPaymentRequest(
    @SerialName("payment_id") val paymentId: Long,
    @SerialName("account_id") val accountId: Long?,
    @SerialName("contact_id") val contactId: Long?,
    @SerialName("project_id") val projectId: Long?,
    val number: Long?,
    val date: LocalDateTime,
    val description: String,
    @SerialName("sources") val sources: List<PaymentSourceRequest>,
    val list: List<PaymentItemRequest>
)
