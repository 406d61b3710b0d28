/*
 * Holds one balance item decoded from a snake_case JSON record via kotlinx.serialization, with a
 * custom serializer for the decimal amount and an ISO-8601 serializer for the date-time.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only contact_accounting_code has a default, so it alone may be missing from input and then
 * becomes 0. Date, bankId and firstStatus accept JSON null, and the pay_to key fills contactName.
 */
@Serializable
data class PayableDocumentsBalanceItemResponse(
    val id: Long,
    val number: String,
    @SerialName("sayyad_number")
    val sayyadNumber: String,
    @SerialName("date")
    @Serializable(with = LocalDateTimeSerializer::class)
    val date: LocalDateTime?,
    @SerialName("amount_price")
    @Serializable(with = DecimalSerializer::class)
    val amountPrice: Decimal,
    @SerialName("pay_to")
    val contactName: String,
    @SerialName("contact_accounting_code")
    val contactAccountingCode: Long = 0,
    @SerialName("bank_id")
    val bankId: Long?,
    @SerialName("bank_name")
    val bankName: String,
    @SerialName("bank_accounting_code")
    val bankAccountingCode: Long,
    @SerialName("status")
    val status: ChequeStateType,
    @SerialName("first_status")
    val firstStatus: ChequeStateType?,
)
