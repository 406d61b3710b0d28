/*
 * Serializable request body holding only a list of InvoiceIdRequest entries, under the key "list".
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InvoiceMultiIdRequest(
    @SerialName("list")
    val list: List<InvoiceIdRequest>
)
