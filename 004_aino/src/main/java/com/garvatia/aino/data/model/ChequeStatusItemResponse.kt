/*
 * Describes one cheque status entry decoded from JSON with kotlinx.serialization, holding its
 * state, date and wage price plus the ids and names of its source, contact, account and spent cash
 * flow.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChequeStatusItemResponse(
    @SerialName("id")
    val id: Long,
    @SerialName("state")
    val state: ChequeStateType,
    @SerialName("date")
    @Serializable(with = LocalDateTimeSerializer::class)
    val date: LocalDateTime?,
    @SerialName("description")
    val description: String,
    @SerialName("reference")
    val reference: String,
    @SerialName("wage_price")
    @Serializable(with = DecimalSerializer::class)
    val wagePrice: Decimal,

    @SerialName("source_id")
    val sourceId: Long?,
    @SerialName("source_accounting_code")
    val sourceAccountingCode: Long = 0,
    @SerialName("source_name")
    val sourceName: String,
    @SerialName("source_type")
    val sourceType: SourceType?,
    @SerialName("source_image")
    val sourceImage: BankName? = null,
    @SerialName("contact_id")
    val contactId: Long?,
    @SerialName("contact_accounting_code")
    val contactAccountingCode: Long = 0,
    @SerialName("contact_name")
    val contactName: String,
    @SerialName("account_id")
    val accountId: Long?,
    @SerialName("account_name")
    val accountName: String,
    @SerialName("spent_cash_flow_id")
    val spentCashFlowId: Long?,
    @SerialName("spent_cash_flow_number")
    val spentCashFlowNumber: Long?,
    @SerialName("spent_cash_flow_type")
    val spentCashFlowType: CashFlowType?
)
