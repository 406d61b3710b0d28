/*
 * Forwards an account id to the ledger view model's toggleAccount, packaged as a single-argument
 * function value.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.kmp.ui.viewmodel.GeneralLedgerReportViewModel

private class GeneralLedgerScreenToggleAccountA(
    private val viewModel: GeneralLedgerReportViewModel
) : (Long) -> Unit {
    override fun invoke(accountId: Long) = viewModel.toggleAccount(accountId)
}
