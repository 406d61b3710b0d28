/*
 * Models a JSON response of membership defaults with kotlinx.serialization. Each target (bank,
 * cash, petty cash, project, seller, contact) appears twice: as a numeric id under a snake_case
 * key and as a nested object. Every field defaults to null, so a missing key decodes to null.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each id field and its nested object decode independently, and nothing here checks that they
 * agree, so bankId may be set while bank is null, or the other way round.
 */
@Serializable
data class MembershipDefaultsResponse(
    @SerialName("bank_id") val bankId: Long? = null,
    @SerialName("cash_id") val cashId: Long? = null,
    @SerialName("petty_cash_id") val pettyCashId: Long? = null,
    @SerialName("project_id") val projectId: Long? = null,
    @SerialName("seller_id") val sellerId: Long? = null,
    @SerialName("contact_id") val contactId: Long? = null,
    val bank: MembershipDefaultTargetResponse? = null,
    val cash: MembershipDefaultTargetResponse? = null,
    @SerialName("petty_cash") val pettyCash: MembershipDefaultTargetResponse? = null,
    val project: MembershipDefaultTargetResponse? = null,
    val seller: MembershipDefaultTargetResponse? = null,
    val contact: MembershipDefaultTargetResponse? = null
)
