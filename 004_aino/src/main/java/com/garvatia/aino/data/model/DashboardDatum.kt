/*
 * Holds one dashboard entry as a serializable value: only key and label are required, and every
 * other field has a default, so decoded input may leave it out.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.Serializable

/**
 * The three Decimal fields go through DecimalSerializer; value falls back to Decimal.ZERO, while
 * secondaryValue and quantity fall back to null.
 */
@Serializable
data class DashboardDatum(
    val key: String,
    val label: String,
    @Serializable(with = DecimalSerializer::class)
    val value: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val secondaryValue: Decimal? = null,
    val count: Long? = null,
    val detail: String = "",
    val date: LocalDate? = null,
    val entityId: Long? = null,
    val timestamp: LocalDateTime? = null,
    val balanceSide: DashboardBalanceSide? = null,
    @Serializable(with = DecimalSerializer::class)
    val quantity: Decimal? = null,
    val unit: String = "",
    val code: String = "",
    val category: String = "",
    val bank: BankName? = null,
    val documentType: DocumentType? = null,
    val isDraft: Boolean = false,
    val chequeStatus: ChequeStateType? = null,
)
