/*
 * Holds a LedgerReportViewModel and acts as a LedgerReportOrderColumn callback, so each invocation
 * passes the column straight to updateOrderColumn.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.kmp.ui.viewmodel.LedgerReportViewModel

private class LedgerScreenOrderColumnRef2(
    private val viewModel: LedgerReportViewModel
) : (LedgerReportOrderColumn) -> Unit {
    override fun invoke(column: LedgerReportOrderColumn) {
        viewModel.updateOrderColumn(column)
    }
}
