/*
 * Describes the payload for editing a receive entry with kotlinx.serialization: snake_case keys
 * come from @SerialName, the date is ISO-8601 text, and sources and line items nest their own
 * request types.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the account, contact and project ids and number are nullable; every other field always
 * needs a value.
 */
@Serializable
data class EditReceiveRequest(

    @SerialName("receive_id")
    val receiveId: Long,

    @SerialName("account_id")
    val accountId: Long?,

    @SerialName("contact_id")
    val contactId: Long?,

    @SerialName("project_id")
    val projectId: Long?,

    val number: Long?,

    @Serializable(with = LocalDateTimeSerializer::class)
    val date: LocalDateTime,

    val description: String,

    @SerialName("sources")
    val sources: List<ReceiveSourceRequest>,

    val list: List<ReceiveItemRequest>
)
