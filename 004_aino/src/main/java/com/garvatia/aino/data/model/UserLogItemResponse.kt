/*
 * Holds one user log entry decoded from JSON with kotlinx.serialization, mapping snake_case keys
 * to properties.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails without id or operation; a missing date stays null, and missing text fields
 * become empty strings.
 */
@Serializable
data class UserLogItemResponse(
    @SerialName("id")
    val id: Long,
    @SerialName("date")
    @Serializable(with = LocalDateTimeSerializer::class)
    val date: LocalDateTime? = null,
    @SerialName("user_name")
    val userName: String = "",
    @SerialName("operation")
    val operation: UserLogOperation,
    @SerialName("operation_title")
    val operationTitle: String = "",
    @SerialName("title")
    val title: String = "",
    @SerialName("description")
    val description: String = "",
)
