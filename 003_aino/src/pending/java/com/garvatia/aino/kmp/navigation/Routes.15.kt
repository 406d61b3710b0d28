package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.Serializable

@Serializable
sealed interface Routes {

    /**
     * Only the id travels in the route, so the salary is not carried here.
     */
    @Serializable
    data class SalaryView(val salaryId: Long) : Routes

    @Serializable
    data object BalanceSheet : Routes

    @Serializable
    data object CapitalStatement : Routes

    @Serializable
    data object JournalReport : Routes

    @Serializable
    data object LedgerReport : Routes

    @Serializable
    data object GeneralLedgerReport : Routes

    @Serializable
    data object TrialBalanceReport : Routes

    @Serializable
    data object AccountReviewReport : Routes

    @Serializable
    data object DetailAccountReviewReport : Routes

    /**
     * Transactions of one account, optionally narrowed by date range, project and detail.
     */
    @Serializable
    data class AccountTransactions(
        val accountId: Long,
        val accountName: String,
        val startDate: String? = null,
        val endDate: String? = null,
        val projectId: Long? = null,
        val projectName: String = "",
        val detailType: String? = null,
        val detailId: Long? = null,
        val detailName: String = "",
    ) : Routes

}
