/*
 * Describes one account review row decoded from JSON, reading its turnover and balance amounts as
 * Decimal through DecimalSerializer; a row is either a plain account or a detail row.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * accountId falls back to id when the JSON omits account_id.
 */
@Serializable
data class AccountReviewItemResponse(
    @SerialName("id") val id: Long,
    @SerialName("name") val name: String,
    @SerialName("has_children") val hasChildren: Boolean,
    @SerialName("turnover_debit") @Serializable(with = DecimalSerializer::class) val turnoverDebit: Decimal,
    @SerialName("turnover_credit") @Serializable(with = DecimalSerializer::class) val turnoverCredit: Decimal,
    @SerialName("balance_debit") @Serializable(with = DecimalSerializer::class) val balanceDebit: Decimal,
    @SerialName("balance_credit") @Serializable(with = DecimalSerializer::class) val balanceCredit: Decimal,
    // Optional fields for detail rows / stable keys
    @SerialName("account_id") val accountId: Long = id,
    @SerialName("detail_type") val detailType: DetailType? = null,
    @SerialName("detail_id") val detailId: Long? = null
) {
    /**
     * A row is a detail only when detail_type is present; a plain account row with id 5 gets row
     * key 5:ACCOUNT:5.
     */
    val isDetail: Boolean
        get() = detailType != null

    /** Key built from account id, detail type and detail id (or id) */
    fun getRowKey(): String = "$accountId:${detailType?.name ?: "ACCOUNT"}:${detailId ?: id}"
}
