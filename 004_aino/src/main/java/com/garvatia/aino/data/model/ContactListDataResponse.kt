/*
 * Response data holding the contacts, read from the JSON key contact_list.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ContactListDataResponse(
    @SerialName("contact_list")
    val contactList: List<ContactItemResponse>
)
