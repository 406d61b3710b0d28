/*
 * Carries invoice summary figures decoded from JSON: an amount, a percent and a progress value,
 * once for unsettled invoices and once for due ones, each parsed through DecimalSerializer into a
 * Decimal.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to Decimal.ZERO, so an object missing any of these keys still decodes,
 * with that figure as zero.
 */
@Serializable
data class HomeInvoiceSummaryResponse(
    @SerialName("unsettled_amount")
    @Serializable(with = DecimalSerializer::class)
    val unsettledAmount: Decimal = Decimal.ZERO,

    @SerialName("due_amount")
    @Serializable(with = DecimalSerializer::class)
    val dueAmount: Decimal = Decimal.ZERO,

    @SerialName("unsettled_percent")
    @Serializable(with = DecimalSerializer::class)
    val unsettledPercent: Decimal = Decimal.ZERO,

    @SerialName("due_percent")
    @Serializable(with = DecimalSerializer::class)
    val duePercent: Decimal = Decimal.ZERO,

    @SerialName("unsettled_progress")
    @Serializable(with = DecimalSerializer::class)
    val unsettledProgress: Decimal = Decimal.ZERO,

    @SerialName("due_progress")
    @Serializable(with = DecimalSerializer::class)
    val dueProgress: Decimal = Decimal.ZERO
)
