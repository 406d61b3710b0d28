/*
 * Holds the query parameters for a trial balance listing as a serializable value, with each
 * property mapped to a snake_case key through @SerialName.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so TrialBalanceRequest() is valid: paging, dates, project, level,
 * account and filter type start null, orderColumn starts at ACCOUNT_ASC, columnCount at 4, display
 * and levelMode at ALL, and amountFilters empty.
 */
@Serializable
data class TrialBalanceRequest(
    @SerialName("page") val page: Int? = null,
    @SerialName("page_size") val pageSize: Int? = null,
    @SerialName("order")
    val orderColumn: TrialBalanceOrderColumn = TrialBalanceOrderColumn.ACCOUNT_ASC,
    @SerialName("start_date") val startDate: LocalDate? = null,
    @SerialName("end_date") val endDate: LocalDate? = null,
    @SerialName("project_id") val projectId: Long? = null,
    @SerialName("column_count") val columnCount: Int = 4,
    @SerialName("display") val display: TrialBalanceDisplay = TrialBalanceDisplay.ALL,
    @SerialName("level_mode") val levelMode: TrialBalanceLevelMode = TrialBalanceLevelMode.ALL,
    @SerialName("level") val level: Int? = null,
    @SerialName("account") val account: String? = null,
    @SerialName("account_filter_type") val accountFilterType: FilterType? = null,
    @SerialName("amount_filters") val amountFilters: List<TrialBalanceAmountFilter> = emptyList(),
)
