/*
 * Models one profit-and-loss report row decoded from JSON, nested as a tree through its children
 * list; the balance goes through DecimalSerializer into a Decimal.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys missing from the JSON take the defaults: level 0, no children, no account key, detail type
 * NONE and item type ACCOUNT.
 */
@Serializable
data class ProfitLossReportItemResponse(
    @SerialName("id") override val id: Long,
    @SerialName("parent_id") override val parentId: Long?,
    @SerialName("level") override val level: Int = 0,
    @SerialName("children") override val children: List<ProfitLossReportItemResponse> = ArrayList(),
    @SerialName("name") override val name: String,
    @SerialName("balance") @Serializable(with = DecimalSerializer::class) val balance: Decimal,
    @SerialName("account_key") val accountKey: AccountKey? = null,
    @SerialName("detail_type") val detailType: DetailType = DetailType.NONE,
    @SerialName("item_type") val itemType: ProfitLossReportItemType = ProfitLossReportItemType.ACCOUNT,
) : Node<ProfitLossReportItemResponse>
