/*
 * Turns the ledger view model's order column setter into a function value, so UI code can pass it
 * as a callback.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.kmp.ui.viewmodel.GeneralLedgerReportViewModel

private class GeneralLedgerScreenOrderColumnA(
    private val viewModel: GeneralLedgerReportViewModel
) : (LedgerReportOrderColumn) -> Unit {
    override fun invoke(column: LedgerReportOrderColumn) = viewModel.updateOrderColumn(column)
}
