/*
 * A private function object of LedgerReportOrderColumn that forwards the chosen column to
 * updateOrderColumn on the held view model, keeping no state itself.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.kmp.ui.viewmodel.DetailAccountReviewViewModel

private class DetailAccountReviewOrderColumnReference1(private val viewModel: DetailAccountReviewViewModel) :
    (LedgerReportOrderColumn) -> Unit {
    override fun invoke(column: LedgerReportOrderColumn) = viewModel.updateOrderColumn(column)
}
