/*
 * Holds one salary row (contact, description, amounts, and Decimal insurance, loan, tax, day,
 * leave and hour figures) as a kotlinx.serialization payload, with each Decimal converted by
 * DecimalSerializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.Serializable

/**
 * Every field but contactId has a default, so a row can be built or decoded from a contact id
 * alone. Missing Decimal fields then become zero, and missing amounts become an empty list.
 */
@Serializable
data class SalaryRowRequest(
    val contactId: Long,
    val contactName: String = "",
    val description: String = "",
    val amounts: List<SalaryAmountRequest> = emptyList(),
    @Serializable(with = DecimalSerializer::class) val employerInsurance: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val unemploymentInsurance: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val employeeInsurance: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val loan: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val tax: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val workingDays: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val remainingLeave: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val workingHours: Decimal = Decimal.ZERO
)
