/*
 * Holds one cash-flow transaction row as decoded by kotlinx.serialization, with each property
 * bound to a snake_case JSON key through @SerialName. It keeps source, contact, cheque, account
 * and product details side by side in one flat record, so a single decoded object carries every
 * field a list entry reads.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties with a default value may be missing from the input and then take that default, for
 * example a missing cheque_bank_accounting_code yields 0. Every other key must be present, or
 * decoding fails with a SerializationException. Under the default explicitNulls setting this also
 * covers nullable fields without a default, such as source_id or cheque_date, which must appear
 * even if their value is null. The two price fields are read and written only through
 * DecimalSerializer.
 */
@Serializable
data class CashFlowTransactionListItem(
    @SerialName("id") val id: Long,
    @SerialName("cash_flow_id") val cashFlowId: Long,
    @SerialName("source_id") val sourceId: Long?,
    @SerialName("source_accounting_code") val sourceAccountingCode: Long,
    @SerialName("source_branch") val sourceBranch: String,
    @SerialName("source_account_no") val sourceAccountNo: String,
    @SerialName("contact_id") val contactId: Long?,
    @SerialName("contact_accounting_code") val contactAccountingCode: Long,
    @SerialName("type") val type: CashFlowTransactionType,
    @SerialName("cash_flow_number") val cashFlowNumber: Long,
    @SerialName("date") val date: LocalDateTime?,
    @SerialName("bank_name") val bankName: String,
    @SerialName("cash_name") val cashName: String,
    @SerialName("wallet_name") val walletName: String,
    @SerialName("contact_name") val contactName: String,
    @SerialName("source_name") val sourceName: String,
    @SerialName("reference") val reference: String,
    @SerialName("description") val description: String = "",
    @SerialName("cheque_contact_id") val chequeContactId: Long?,
    @SerialName("cheque_contact_accounting_code") val chequeContactAccountingCode: Long = 0,
    @SerialName("cheque_contact_name") val chequeContactName: String,
    @SerialName("cheque_bank_name") val chequeBankName: String,
    @SerialName("cheque_bank_accounting_code") val chequeBankAccountingCode: Long = 0,
    @SerialName("cheque_bank_id") val chequeBankId: Long? = null,
    @SerialName("cheque_bank_image") val chequeBankImage: BankName? = null,
    @SerialName("cheque_bank_branch") val chequeBankBranch: String = "",
    @SerialName("cheque_sayyad_number") val chequeSayyadNumber: String,
    @SerialName("cheque_date") val chequeDate: LocalDateTime?,
    @SerialName("cheque_number") val chequeNumber: String,
    @SerialName("spend_cheque_id") val spendChequeId: Long? = null,
    @SerialName("account_id") val accountId: Long?,
    @SerialName("account_name") val accountName: String,
    @SerialName("account_detail_type") val accountDetailType: DetailType,
    @SerialName("product_id") val productId: Long?,
    @SerialName("product_accounting_code") val productAccountingCode: Long = 0,
    @SerialName("product_name") val productName: String,
    @SerialName("amount_price") @Serializable(with = DecimalSerializer::class) val amountPrice: Decimal,
    @SerialName("wage_price") @Serializable(with = DecimalSerializer::class) val wagePrice: Decimal,
)
