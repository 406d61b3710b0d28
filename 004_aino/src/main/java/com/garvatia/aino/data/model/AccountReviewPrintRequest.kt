/*
 * Bundles the account review filters with page and column settings into one serializable print
 * request.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AccountReviewPrintRequest(
    @SerialName("filters")
    val filters: AccountReviewRequest,
    @SerialName("page_type")
    val pageType: PageType = PageType.A4_LANDSCAPE,
    @SerialName("print_column_list")
    val printColumnList: List<PrintColumn> = mutableListOf()
)
