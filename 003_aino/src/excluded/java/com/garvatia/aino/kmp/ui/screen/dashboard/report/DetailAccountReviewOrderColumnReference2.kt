/*
 * Forwards each LedgerReportOrderColumn it is invoked with to the wrapped view model's
 * updateOrderColumn; this object holds nothing but that view model.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.kmp.ui.viewmodel.DetailAccountReviewViewModel

private class DetailAccountReviewOrderColumnReference2(private val viewModel: DetailAccountReviewViewModel) :
    (LedgerReportOrderColumn) -> Unit {
    override fun invoke(column: LedgerReportOrderColumn) = viewModel.updateOrderColumn(column)
}
