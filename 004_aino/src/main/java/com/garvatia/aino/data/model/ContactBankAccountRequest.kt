/*
 * Holds one contact's bank details as four JSON string fields with snake_case keys.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field is a non-null String with no default, so decoding fails when any key is missing.
 */
@Serializable
data class ContactBankAccountRequest(
    @SerialName("bank_name")
    val bankName: String,
    @SerialName("account_number")
    val accountNumber: String,
    @SerialName("card_number")
    val cardNumber: String,
    @SerialName("sheba")
    val sheba: String
)
