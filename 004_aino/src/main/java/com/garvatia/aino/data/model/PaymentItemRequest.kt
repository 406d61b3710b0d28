/*
 * Describes one payment line as a kotlinx.serialization model, mapping camelCase properties to
 * snake_case JSON keys, money amounts through DecimalSerializer and the cheque date as an ISO-8601
 * local date-time.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer as LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be left out when decoding, and a default-format Json skips them
 * when encoding unless encodeDefaults is set; the nullable ones without defaults must still be
 * passed when constructing. chequeContactName travels under the key cheque_pay_to.
 */
@Serializable
data class PaymentItemRequest(
    @SerialName("sub_payment_id")
    val subPaymentId: Long?,
    val type: CashFlowTransactionType,
    @SerialName("account_id")
    val accountId: Long? = null,
    @SerialName("contact_id")
    val contactId: Long?,
    @SerialName("source_id")
    val sourceId: Long?,
    @SerialName("product_id")
    val productId: Long? = null,
    @Serializable(with = DecimalSerializer::class)
    val price: Decimal,
    val reference: String,
    val description: String = "",
    @Serializable(with = DecimalSerializer::class)
    @SerialName("wage_price")
    val wagePrice: Decimal,
    @SerialName("cheque_no")
    val chequeNo: String,
    @SerialName("cheque_sayyad_number")
    val chequeSayyadNumber: String = "",
    @SerialName("cheque_pay_to")
    val chequeContactName: String,
    @Serializable(with = LocalDateTimeSerializer::class)
    @SerialName("cheque_date")
    val chequeDate: LocalDateTime?,
    @SerialName("cheque_bank_id")
    val chequeBankId: Long?,
    @SerialName("spend_cheque_id")
    val spendChequeId: Long?
)
