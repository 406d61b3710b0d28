/*
 * Describes one received item as a JSON request body. kotlinx.serialization gives each property a
 * snake_case key, or its own name where none is set. price and wagePrice go through
 * DecimalSerializer, and chequeDate is written as an ISO-8601 date-time string.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only accountId, productId, description and chequeSayyadNumber have defaults. Every other
 * property, including the nullable ids, chequeDate and chequeBankImage, must be passed when a
 * request is built. The cheque details share this one flat object with the price fields.
 */
@Serializable
data class ReceiveItemRequest(
    @SerialName("sub_receive_id")
    val subReceiveId: Long?,
    val type: CashFlowTransactionType,
    @SerialName("account_id")
    val accountId: Long? = null,
    @SerialName("contact_id")
    val contactId: Long?,
    @SerialName("source_id")
    val sourceId: Long?,
    @SerialName("product_id")
    val productId: Long? = null,
    @Serializable(DecimalSerializer::class)
    val price: Decimal,
    val reference: String,
    val description: String = "",
    @SerialName("wage_price")
    @Serializable(DecimalSerializer::class)
    val wagePrice: Decimal,
    @SerialName("cheque_no")
    val chequeNo: String,
    @SerialName("cheque_sayyad_number")
    val chequeSayyadNumber: String = "",
    @SerialName("cheque_contact_id")
    val chequeContactId: Long?,
    @SerialName("cheque_date")
    @Serializable(LocalDateTimeSerializer::class)
    val chequeDate: LocalDateTime?,
    @SerialName("cheque_bank_name")
    val chequeBankName: String,
    @SerialName("cheque_bank_branch")
    val chequeBankBranch: String,
    @SerialName("cheque_bank_image")
    val chequeBankImage: BankName?
)
