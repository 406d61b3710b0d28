/*
 * Decoded preference entry whose name may be null; account_key defaults to null when the JSON
 * omits it.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PreferenceItemResponse(
    @SerialName("name")
    val name: PreferenceKey?,
    @SerialName("value")
    val value: String,
    @SerialName("account_key")
    val accountKey: AccountKey? = null,
)
