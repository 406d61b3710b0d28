/*
 * Models a decoded balance sheet report: asset, liability and equity item lists plus four totals,
 * each read from a snake_case JSON key as a Decimal through DecimalSerializer.
 */
package com.garvatia.aino.data.model

import com.garvatia.aino.utils.DecimalSerializer
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Totals are stored as received; nothing here checks them against the item lists or each other.
 */
@Serializable
data class BalanceSheetReportResponse(
    val assets: List<BalanceSheetReportItemResponse>,
    val liabilities: List<BalanceSheetReportItemResponse>,
    val equity: List<BalanceSheetReportItemResponse>,

    @SerialName("total_assets")
    @Serializable(with = DecimalSerializer::class)
    val totalAssets: Decimal,

    @SerialName("total_liabilities")
    @Serializable(with = DecimalSerializer::class)
    val totalLiabilities: Decimal,

    @SerialName("total_equity")
    @Serializable(with = DecimalSerializer::class)
    val totalEquity: Decimal,

    @SerialName("total_liabilities_and_equity")
    @Serializable(with = DecimalSerializer::class)
    val totalLiabilitiesAndEquity: Decimal,

)
