/*
 * Carries one transfer between an origin and a destination as a kotlinx.serialization model whose
 * JSON keys are snake_case, with the amount and both wage amounts encoded through
 * DecimalSerializer and the date as a LocalDateTime. Origin and destination each have an id, name,
 * accounting code, type and reference.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be left out when decoding or constructing: transfer id and project
 * name become null, names become empty, accounting codes become 0 and both types become
 * SourceType.BANK. Every other property has no default and must be passed to the constructor.
 */
@Serializable
data class OperationTransferRequest(
    @SerialName("transfer_id")
    val transferId: Long? = null,
    @SerialName("number")
    val number: Long?,
    @SerialName("project_id")
    val projectId: Long?,
    @SerialName("project_name")
    val projectName: String? = null,
    @SerialName("origin_id")
    val originId: Long?,
    @SerialName("origin_name")
    val originName: String = "",
    @SerialName("origin_accounting_code")
    val originAccountingCode: Long = 0L,
    @SerialName("origin_type")
    val originType: SourceType = SourceType.BANK,
    @SerialName("destination_id")
    val destinationId: Long?,
    @SerialName("destination_name")
    val destinationName: String = "",
    @SerialName("destination_accounting_code")
    val destinationAccountingCode: Long = 0L,
    @SerialName("destination_type")
    val destinationType: SourceType  = SourceType.BANK,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("price")
    val price: Decimal,
    @SerialName("description")
    val description: String,
    @SerialName("origin_reference")
    val originReference: String,
    @SerialName("destination_reference")
    val destinationReference: String,
    @Serializable(with = DecimalSerializer::class)
    @SerialName("origin_wage_price")
    val originWagePrice: Decimal,
    @Serializable(with = DecimalSerializer::class)

    @SerialName("destination_wage_price")
    val destinationWagePrice: Decimal,
    @SerialName("date")
    val date: LocalDateTime,
)
