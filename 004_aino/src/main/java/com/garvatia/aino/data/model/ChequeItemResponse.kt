/*
 * Describes one cheque record as it is read from JSON, mapping each snake_case key to a typed
 * property. The amount is parsed into a Decimal through DecimalSerializer, dates become
 * LocalDateTime values, and status, cash flow type and bank image are read as enum-like types.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys that may be absent fall back to their defaults: the cash flow id and type become null, and
 * the two accounting codes become 0. A non-null property with no default that is missing from the
 * input makes decoding fail.
 */
@Serializable
data class ChequeItemResponse(
    @SerialName("id") val id: Long,
    @SerialName("cash_flow_id") val cashFlowId: Long? = null,
    @SerialName("cash_flow_type") val cashFlowType: CashFlowType? = null,
    @SerialName("number") val number: String,
    @SerialName("sayyad_number") val sayyadNumber: String,
    @SerialName("date") val date: LocalDateTime?,
    @SerialName("amount_price") @Serializable(with = DecimalSerializer::class) val amountPrice: Decimal,
    @SerialName("contact_id") val contactId: Long?,
    @SerialName("contact_accounting_code")
    val contactAccountingCode: Long = 0L,
    @SerialName("contact_name") val contactName: String,
    @SerialName("bank_id") val bankId: Long?,
    @SerialName("bank_name") val bankName:String,
    @SerialName("bank_accounting_code") val bankAccountingCode: Long,
    @SerialName("bank_branch") val bankBranch: String,
    @SerialName("bank_account_no") val bankAccountNo: String,
    @SerialName("bank_image") val bankImage: BankName?,
    @SerialName("status") val status: ChequeStateType,
    @SerialName("first_status") val firstStatus: ChequeStateType?,
    @SerialName("record_date") val recordDate: LocalDateTime?,
    @SerialName("bank_in_collection_id") val bankInCollectionId: Long?,
    @SerialName("bank_in_collection_accounting_code")
    val bankInCollectionAccountingCode: Long = 0L,
    @SerialName("bank_in_collection_name")
    val bankInCollectionName: String,
    @SerialName("change_date") val changeDate: LocalDateTime?,
    @SerialName("change_reference") val changeReference: String,
    @SerialName("project") val project: String,
)
