/*
 * Models a serialized list of other-contact items together with debtor and creditor totals, which
 * DecimalSerializer converts to Decimal.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If total_debtor or total_creditor is missing, it defaults to Decimal.ZERO; other_list has no
 * default, so it must be present.
 */
@Serializable
data class ContactOtherListDataResponse(
    @SerialName("other_list")
    val otherList: List<ContactOtherItemResponse>,
    @SerialName("total_debtor")
    @Serializable(with = DecimalSerializer::class)
    val totalDebtor: Decimal = Decimal.ZERO,
    @SerialName("total_creditor")
    @Serializable(with = DecimalSerializer::class)
    val totalCreditor: Decimal = Decimal.ZERO
)
