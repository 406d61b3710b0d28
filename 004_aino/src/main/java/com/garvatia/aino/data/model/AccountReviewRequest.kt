package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request for one page of the account review report: the accounts under parentAccountId (the top
 * level when null), filtered by account name and by any of the amount columns.
 */
@Serializable
data class AccountReviewRequest(
    @SerialName("page") val page: Int? = null,
    @SerialName("page_size") val pageSize: Int? = null,
    @SerialName("order") val orderColumn: AccountReviewOrderColumn = AccountReviewOrderColumn.ACCOUNT_ASC,
    @SerialName("start_date") val startDate: LocalDate? = null,
    @SerialName("end_date") val endDate: LocalDate? = null,
    @SerialName("project_id") val projectId: Long? = null,
    @SerialName("parent_account_id") val parentAccountId: Long? = null,
    @SerialName("account_name") val accountNameFilter: String? = null,
    @SerialName("account_name_filter_type") val accountNameFilterType: FilterType? = null,
    @SerialName("amount_filters") val amountFilterList: List<AccountReviewAmountFilter> = emptyList(),
)
