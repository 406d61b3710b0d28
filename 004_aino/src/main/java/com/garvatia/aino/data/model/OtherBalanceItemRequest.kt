/*
 * Request body for one balance entry; the id fields use snake_case keys and both amounts serialize
 * through DecimalSerializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The optional ids default to null; debtor and creditor have no default and must be passed, even
 * as null.
 */
@Serializable
data class OtherBalanceItemRequest(
    @SerialName("account_id")
    val accountId: Long,
    @SerialName("contact_id")
    val contactId: Long? = null,
    @SerialName("source_id")
    val sourceId: Long? = null,
    @SerialName("product_id")
    val productId: Long? = null,
    val description: String,
    @Serializable(with = DecimalSerializer::class)
    val debtor: Decimal?,

    @Serializable(with = DecimalSerializer::class)
    val creditor: Decimal?,
)
