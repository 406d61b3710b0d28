/*
 * Forwards a chosen ledger order column to updateOrderColumn, and the invoke expression body
 * returns whatever that call returns.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.kmp.ui.viewmodel.GeneralLedgerReportViewModel

private class GeneralLedgerScreenOrderColumnB(
    private val viewModel: GeneralLedgerReportViewModel
) : (LedgerReportOrderColumn) -> Unit {
    override fun invoke(column: LedgerReportOrderColumn) = viewModel.updateOrderColumn(column)
}
