/*
 * Holds one row of a trial balance as decoded from JSON by kotlinx.serialization, with snake_case
 * keys mapped to camelCase properties and every amount read through DecimalSerializer into a
 * Decimal. Rows nest through children, and the Node interface gives the tree shared access to id,
 * parentId, level, children and name.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each of the four amount groups (opening, prior, turnover, balance) carries a debit and a credit
 * value. When the JSON omits level or children, decoding falls back to 0 and an empty list, so a
 * leaf row needs neither key.
 */
@Serializable
data class TrialBalanceItemResponse(
    override val id: Long,
    @SerialName("parent_id")
    override val parentId: Long?,
    override val level: Int = 0,
    override val children: List<TrialBalanceItemResponse> = arrayListOf(),
    override val name: String,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("opening_debit")
    val openingDebit: Decimal,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("opening_credit")
    val openingCredit: Decimal,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("prior_debit")
    val priorDebit: Decimal,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("prior_credit")
    val priorCredit: Decimal,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("turnover_debit")
    val turnoverDebit: Decimal,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("turnover_credit")
    val turnoverCredit: Decimal,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("balance_debit")
    val balanceDebit: Decimal,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("balance_credit")
    val balanceCredit: Decimal,
) : Node<TrialBalanceItemResponse>
