/*
 * Decodes one JSON account entry with kotlinx.serialization; both keys are required because
 * neither property has a default.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ContactOtherAccountItemResponse(
    @SerialName("account_id")
    val accountId: Long,

    @SerialName("account_name")
    val accountName: String
)
