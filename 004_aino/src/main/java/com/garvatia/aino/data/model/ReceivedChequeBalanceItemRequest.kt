/*
 * Describes the serializable payload for one received-cheque balance item, mapping each property
 * to a snake_case JSON key and encoding the price through DecimalSerializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The price key stays "price" because it has no SerialName, and the sayyadNumber default lets
 * decoding succeed when "sayyad_number" is absent.
 */
@Serializable
data class ReceivedChequeBalanceItemRequest(
    @SerialName("id") val id: Long?,
    @SerialName("contact_id") val contactId: Long?,
    @SerialName("due_date") val dueDate: LocalDateTime,
    @Serializable(with = DecimalSerializer::class)
    val price: Decimal,
    @SerialName("bank_name") val bankName: String,
    @SerialName("bank_branch") val bankBranch: String,
    @SerialName("bank_image") val bankImage: BankName?,
    @SerialName("number") val number: String,
    @SerialName("sayyad_number") val sayyadNumber: String = "",
)
