/*
 * Holds one balance sheet report line decoded from JSON: its balance plus the id, parent and child
 * links that Node requires, with children of this same type.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields missing from the JSON take their defaults: level 0, an empty children list that can still
 * be added to, no account key, and DetailType.NONE.
 */
@Serializable
data class BalanceSheetReportItemResponse(
    override val id: Long,
    @SerialName("parent_id") override val parentId: Long?,
    override val level: Int = 0,
    override val children: MutableList<BalanceSheetReportItemResponse> = mutableListOf(),
    override val name: String,
    @Serializable(with = DecimalSerializer::class) val balance: Decimal,
    @SerialName("account_key") val accountKey: AccountKey? = null,
    @SerialName("detail_type") val detailType: DetailType = DetailType.NONE,
) : Node<BalanceSheetReportItemResponse>
