/*
 * Adapts the ledger view model's account search update into a function value that takes the query
 * text.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.kmp.ui.viewmodel.GeneralLedgerReportViewModel

private class GeneralLedgerScreenAccountSearchA(
    private val viewModel: GeneralLedgerReportViewModel
) : (String) -> Unit {
    override fun invoke(query: String) = viewModel.updateAccountSearch(query)
}
