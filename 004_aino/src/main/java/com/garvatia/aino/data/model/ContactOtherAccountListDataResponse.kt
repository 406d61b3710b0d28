/*
 * Decodes a JSON object whose account_list array holds entries, each read as a
 * ContactOtherAccountItemResponse.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ContactOtherAccountListDataResponse(
    @SerialName("account_list")
    val accountList: List<ContactOtherAccountItemResponse>
)
