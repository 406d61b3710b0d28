/*
 * Carries a cash flow receipt print request, mapping each field to a snake_case JSON key through
 * kotlinx.serialization.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Direction, cash flow type and page type must always be given, while an omitted id list is empty
 * and showContactRemain is false.
 */
@Serializable
data class PrintCashFlowReceiptRequest(
    @SerialName("cash_flow_ids")
    val cashFlowIds: List<Long> = arrayListOf(),
    @SerialName("direction")
    val direction: CashFlowDirection,
    @SerialName("cash_flow_type")
    val cashFlowType: CashFlowType,
    @SerialName("page_type")
    val pageType: PageType,
    @SerialName("show_contact_remain")
    val showContactRemain: Boolean=false,
)
