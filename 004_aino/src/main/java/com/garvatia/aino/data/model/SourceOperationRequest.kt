/*
 * Carries one source's details as a kotlinx.serialization data class, with each property bound by
 * SerialName to a snake_case key and the source type and bank image held as SourceType and
 * BankName values.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only sourceId and bankImage have defaults, so callers must pass every other property, including
 * the nullable accountingCode. With the default serializer configuration, decoding fails if any of
 * those other keys is missing.
 */
@Serializable
data class SourceOperationRequest(
    @SerialName("source_id") val sourceId: Long? = null,
    @SerialName("type") val type: SourceType,
    @SerialName("accounting_code") val accountingCode: Long?,
    @SerialName("name") val name: String,
    @SerialName("bank_image") val bankImage: BankName? = null,
    @SerialName("branch") val branch: String,
    @SerialName("account_no") val accountNo: String,
    @SerialName("card_no") val cardNo: String,
    @SerialName("sheba") val sheba: String,
    @SerialName("account_holder") val accountHolder: String,
    @SerialName("pos_number") val posNumber: String,
    @SerialName("internet_bank_mobile") val internetBankMobile: String,
    @SerialName("payment_switch_number") val paymentSwitchNumber: String,
    @SerialName("payment_terminal_number") val paymentTerminalNumber: String,
    @SerialName("shop_acceptor_number") val shopAcceptorNumber: String,
    @SerialName("is_default") val isDefault: Boolean,
    @SerialName("description") val description: String,

)
