/*
 * Holds the financial settings decoded from JSON by kotlinx.serialization: warehouse system type,
 * warehouse evaluation method, currency, calendar and a tax value.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FinancialInformationResponse(
    @SerialName("warehouse_system_type")
    val warehouseSystemType: WarehouseSystemType,
    @SerialName("warehouse_evaluation_method")
    val warehouseEvaluationMethod: WarehouseEvaluationMethod,
    @SerialName("currency")
    val currency: Currency,
    @SerialName("calendar")
    val calendar: CalendarType,
    @SerialName("tax")
    @Serializable(with = DecimalSerializer::class)
    val tax: Decimal,
)
