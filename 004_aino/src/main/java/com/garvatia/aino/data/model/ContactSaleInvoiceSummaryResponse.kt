/*
 * Carries a contact's unpaid and overdue sale invoice counts and amounts, decoded from snake_case
 * JSON keys.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each field defaults to zero, so keys missing from the payload decode as zero, and the amounts go
 * through DecimalSerializer.
 */
@Serializable
data class ContactSaleInvoiceSummaryResponse(
    @SerialName("unpaid_count")
    val unpaidCount: Long = 0L,
    @SerialName("unpaid_amount")
    @Serializable(DecimalSerializer::class)
    val unpaidAmount: Decimal = Decimal.ZERO,
    @SerialName("overdue_count")
    val overdueCount: Long = 0L,
    @SerialName("overdue_amount")
    @Serializable(DecimalSerializer::class)
    val overdueAmount: Decimal = Decimal.ZERO
)
