/*
 * Serializable request body that pairs one boolean, keyed "enable", with a list of
 * InvoiceIdRequest entries, keyed "list".
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InvoiceMultiIdBooleanRequest(
    @SerialName("enable")
    val enable: Boolean,
    @SerialName("list")
    val list: List<InvoiceIdRequest>
)
