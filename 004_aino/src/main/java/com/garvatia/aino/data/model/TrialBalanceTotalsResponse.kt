/*
 * Holds the eight trial balance totals exchanged as JSON: a debit and a credit amount for each of
 * opening, prior, turnover and balance. Each amount is read through DecimalSerializer and is zero
 * when its key is missing.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each SerialName ties a property to a snake_case JSON key. Renaming the Kotlin property keeps the
 * wire format, but editing a SerialName string changes which key is read.
 */
@Serializable
data class TrialBalanceTotalsResponse(
    @SerialName("opening_debit") @Serializable(with = DecimalSerializer::class) val openingDebit: Decimal = Decimal.ZERO,
    @SerialName("opening_credit") @Serializable(with = DecimalSerializer::class) val openingCredit: Decimal = Decimal.ZERO,
    @SerialName("prior_debit") @Serializable(with = DecimalSerializer::class) val priorDebit: Decimal = Decimal.ZERO,
    @SerialName("prior_credit") @Serializable(with = DecimalSerializer::class) val priorCredit: Decimal = Decimal.ZERO,
    @SerialName("turnover_debit") @Serializable(with = DecimalSerializer::class) val turnoverDebit: Decimal = Decimal.ZERO,
    @SerialName("turnover_credit") @Serializable(with = DecimalSerializer::class) val turnoverCredit: Decimal = Decimal.ZERO,
    @SerialName("balance_debit") @Serializable(with = DecimalSerializer::class) val balanceDebit: Decimal = Decimal.ZERO,
    @SerialName("balance_credit") @Serializable(with = DecimalSerializer::class) val balanceCredit: Decimal = Decimal.ZERO
)
