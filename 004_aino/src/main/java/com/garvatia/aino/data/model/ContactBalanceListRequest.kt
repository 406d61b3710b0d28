/*
 * Request body that sends a list of contact balance items under one debtor-or-creditor remain
 * type.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The remain type is encoded by its enum constant name, such as DEBTORS.
 */
@Serializable
data class ContactBalanceListRequest(
    @SerialName("balance_remain_type")
    val balanceRemainType: ContactBalanceRemainType,
    @SerialName("items")
    val items: List<ContactBalanceItemRequest>
)
