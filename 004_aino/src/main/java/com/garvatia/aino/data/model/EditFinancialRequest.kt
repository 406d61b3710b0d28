/*
 * Serializable request body for editing financial settings: a calendar type and a decimal tax
 * value.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EditFinancialRequest(
    @SerialName("calendar") val calendar: CalendarType,
    @SerialName("tax") @Serializable(DecimalSerializer::class)val tax: Decimal
)
