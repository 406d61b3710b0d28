/*
 * Decodes a transaction list with debtor and creditor totals, parsing the totals into Decimal
 * through DecimalSerializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent total_debtor or total_creditor keys decode as Decimal.ZERO, but transaction_list has no
 * default and must be present.
 */
@Serializable
data class ContactTransactionListDataResponse(
    @SerialName("transaction_list")
    val transactionList: List<ContactTransactionItemResponse>,
    @SerialName("total_debtor")
    @Serializable(with = DecimalSerializer::class)
    val totalDebtor: Decimal = Decimal.ZERO,
    @SerialName("total_creditor")
    @Serializable(with = DecimalSerializer::class)
    val totalCreditor: Decimal = Decimal.ZERO
)
