/*
 * Holds a decoded product transaction list: the transaction rows plus input and output totals,
 * which DecimalSerializer parses into Decimal values.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Totals fall back to Decimal.ZERO when the JSON leaves them out, but transaction_list has no
 * default and must be present.
 */
@Serializable
data class ProductTransactionListDataResponse(

    @SerialName("transaction_list") val transactionList: List<ProductTransactionItemResponse>,

    @SerialName("total_input") @Serializable(with = DecimalSerializer::class) val totalInput: Decimal = Decimal.ZERO,

    @SerialName("total_output") @Serializable(with = DecimalSerializer::class) val totalOutput: Decimal = Decimal.ZERO,

    )
