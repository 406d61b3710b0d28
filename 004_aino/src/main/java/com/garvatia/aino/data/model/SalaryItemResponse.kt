/*
 * Holds one salary item as decoded or encoded with kotlinx.serialization, with its Decimal amounts
 * handled by DecimalSerializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from the input and then take null, zero or false, so totals
 * such as gross come out as zero. Fields without defaults are required when decoding.
 */
@Serializable
data class SalaryItemResponse(
    val id: Long,
    val number: Long,
    val description: String,
    val documentId: Long? = null,
    val documentNumber: Long,
    val date: LocalDateTime?,
    @Serializable(with = DecimalSerializer::class) val amountPrice: Decimal,
    val project: String,

    val employeeCount: Int = 0,
    @Serializable(with = DecimalSerializer::class) val gross: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val deductions: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val employerCost: Decimal = Decimal.ZERO,
    val isLocked: Boolean = false,
)
