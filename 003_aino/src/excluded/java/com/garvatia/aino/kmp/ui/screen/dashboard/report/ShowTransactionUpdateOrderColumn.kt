/*
 * Adapts an AccountTransactionsViewModel to a LedgerReportOrderColumn callback, forwarding each
 * chosen column unchanged to its updateOrderColumn, reusing the ledger report's column type.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.kmp.ui.viewmodel.AccountTransactionsViewModel

private class ShowTransactionUpdateOrderColumn(private val viewModel: AccountTransactionsViewModel) :
    (LedgerReportOrderColumn) -> Unit {
    override fun invoke(column: LedgerReportOrderColumn) {
        viewModel.updateOrderColumn(column)
    }
}
