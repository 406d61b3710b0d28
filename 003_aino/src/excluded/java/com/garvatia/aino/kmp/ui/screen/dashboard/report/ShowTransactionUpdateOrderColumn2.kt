/*
 * Holds an AccountTransactionsViewModel and acts as a callback over LedgerReportOrderColumn,
 * passing every column it receives straight to that view model's updateOrderColumn.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.kmp.ui.viewmodel.AccountTransactionsViewModel

private class ShowTransactionUpdateOrderColumn2(private val viewModel: AccountTransactionsViewModel) :
    (LedgerReportOrderColumn) -> Unit {
    override fun invoke(column: LedgerReportOrderColumn) {
        viewModel.updateOrderColumn(column)
    }
}
