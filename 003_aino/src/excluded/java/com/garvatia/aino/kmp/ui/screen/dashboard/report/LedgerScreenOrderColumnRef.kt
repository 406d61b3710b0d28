/*
 * Adapts a LedgerReportViewModel into a plain function value, forwarding each chosen order column
 * unchanged to its updateOrderColumn.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.kmp.ui.viewmodel.LedgerReportViewModel

private class LedgerScreenOrderColumnRef(
    private val viewModel: LedgerReportViewModel
) : (LedgerReportOrderColumn) -> Unit {
    override fun invoke(column: LedgerReportOrderColumn) {
        viewModel.updateOrderColumn(column)
    }
}
