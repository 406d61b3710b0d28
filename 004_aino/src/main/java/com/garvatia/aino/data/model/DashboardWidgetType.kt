/*
 * Lists the dashboard widget kinds, each with the permission key it needs (null for the four
 * local-only kinds), and derives capability flags from fixed sets of constants. The flags build on
 * each other: hasProject combines available and localOnly, and hasChart includes every timeSeries
 * kind, so a new constant must be checked against each when-block.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class DashboardWidgetType(val permission: String? = null) {
    QUICK_ACCESS,
    REPORTS,
    PROFIT_LOSS("dashboard.profit_loss"),
    INCOMES("dashboard.incomes"),
    EXPENSES("dashboard.costs"),
    SALE_INVOICES("dashboard.sale_invoice"),
    PURCHASE_INVOICES("dashboard.purchase_invoice"),
    BANKING("dashboard.banking"),
    /**
     * Shares the banking permission, so granting one grants the other; ACCOUNT_CHART likewise
     * reuses the account key.
     */
    CASH_FLOW("dashboard.banking"),
    SALE_CHART("dashboard.sale_chart"),
    PURCHASE_CHART("dashboard.purchase_chart"),
    INCOME_CHART("dashboard.income_chart"),
    EXPENSE_CHART("dashboard.cost_chart"),
    PAID_CHEQUES("dashboard.paid_cheques"),
    RECEIVED_CHEQUES("dashboard.received_cheques"),
    TOP_SALES("dashboard.top_sales"),
    TOP_PURCHASES("dashboard.top_purchases"),
    LAST_DOCUMENTS("dashboard.last_documents"),
    DEBTORS_CREDITORS("dashboard.debtors_creditors"),
    SALES_BY_SELLER("dashboard.sales_by_seller"),
    ACCOUNT("dashboard.account"),
    ACCOUNT_CHART("dashboard.account"),
    INVENTORY("dashboard.inventory"),
    NOTE,
    CALENDAR;

    /**
     * False only for SALES_BY_SELLER; every other kind counts as available.
     */
    val available: Boolean
        get() = this != SALES_BY_SELLER

    val localOnly: Boolean
        get() = when (this) {
            QUICK_ACCESS, REPORTS, NOTE, CALENDAR -> true
            else -> false
        }

    val hasPeriod: Boolean
        get() = when (this) {
            PROFIT_LOSS,
            INCOMES,
            EXPENSES,
            SALE_INVOICES,
            PURCHASE_INVOICES,
            CASH_FLOW,
            TOP_SALES,
            TOP_PURCHASES,
            ACCOUNT,
            ACCOUNT_CHART -> true

            else -> false
        }

    /**
     * False for SALES_BY_SELLER and for QUICK_ACCESS, REPORTS, NOTE and CALENDAR, true for the
     * other 20 kinds.
     */
    val hasProject: Boolean get() = available && !localOnly
    val hasLimit: Boolean
        get() = when (this) {
            INCOMES, EXPENSES, TOP_SALES, TOP_PURCHASES, LAST_DOCUMENTS, DEBTORS_CREDITORS -> true
            else -> false
        }
    val timeSeries: Boolean
        get() = when (this) {
            SALE_CHART, PURCHASE_CHART, INCOME_CHART, EXPENSE_CHART -> true
            else -> false
        }
    /**
     * True for the four time-series charts plus six more kinds; for example, INCOMES has a chart
     * but is not a time series.
     */
    val hasChart: Boolean
        get() = timeSeries || this in setOf(
            INCOMES,
            EXPENSES,
            CASH_FLOW,
            TOP_SALES,
            TOP_PURCHASES,
            ACCOUNT_CHART
        )

    /**
     * Only these two kinds keep their chosen metric when dataRequest builds a request; all others
     * are forced to AMOUNT.
     */
    val hasQuantityMetric: Boolean get() = this == TOP_SALES || this == TOP_PURCHASES
}
