/*
 * Defines the serializable response holding other_list items with their total_debtor and
 * total_creditor sums.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both totals go through DecimalSerializer and become Decimal.ZERO when their key is absent, but
 * other_list has no default and must be present.
 */
@Serializable
data class ProductOtherListDataResponse(
    @SerialName("other_list") val otherList: List<ProductOtherItemResponse>,
    @SerialName("total_debtor") @Serializable(with = DecimalSerializer::class) val totalDebtor: Decimal = Decimal.ZERO,
    @SerialName("total_creditor") @Serializable(with = DecimalSerializer::class) val totalCreditor: Decimal = Decimal.ZERO
)
