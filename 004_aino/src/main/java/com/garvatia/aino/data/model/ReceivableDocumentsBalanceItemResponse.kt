/*
 * Holds one receivable cheque row from a balance list as decoded from JSON: snake_case keys map to
 * properties, DecimalSerializer reads the amount, and ChequeStateType types both statuses.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only contactAccountingCode and bankInCollectionAccountingCode (default 0) and bankImage (default
 * null) may be absent; with default Json settings, any other missing key makes decoding fail, even
 * for nullable properties such as date or contactId, which then need an explicit null.
 */
@Serializable
data class ReceivableDocumentsBalanceItemResponse(
    @SerialName("id")
    val id: Long,

    @SerialName("number")
    val number: String,

    @SerialName("sayyad_number")
    val sayyadNumber: String,

    @SerialName("date")
    val date: LocalDateTime?,

    @SerialName("amount_price")
    @Serializable(DecimalSerializer::class)
    val amountPrice: Decimal,

    @SerialName("contact_id")
    val contactId: Long?,

    @SerialName("contact_accounting_code")
    val contactAccountingCode: Long = 0,

    @SerialName("contact_name")
    val contactName:String,

    @SerialName("bank_name")
    val bankName: String,

    @SerialName("bank_branch")
    val bankBranch: String,

    @SerialName("bank_image")
    val bankImage: BankName? = null,

    @SerialName("status")
    val status: ChequeStateType,

    @SerialName("first_status")
    val firstStatus: ChequeStateType?,

    @SerialName("bank_in_collection_id")
    val bankInCollectionId: Long?,

    @SerialName("bank_in_collection_accounting_code")
    val bankInCollectionAccountingCode: Long = 0,

    @SerialName("bank_in_collection_name")
    val bankInCollectionName: String,

    @SerialName("handover_date_to_bank")
    val handoverDateToBank: LocalDateTime?
)
