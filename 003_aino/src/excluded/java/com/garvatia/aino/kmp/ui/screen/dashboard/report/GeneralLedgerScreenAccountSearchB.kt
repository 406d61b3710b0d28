/*
 * Passes each query string straight to updateAccountSearch, and the expression body returns
 * whatever that call returns.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.kmp.ui.viewmodel.GeneralLedgerReportViewModel

private class GeneralLedgerScreenAccountSearchB(
    private val viewModel: GeneralLedgerReportViewModel
) : (String) -> Unit {
    override fun invoke(query: String) = viewModel.updateAccountSearch(query)
}
