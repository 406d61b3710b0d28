/*
 * Passes each account id unchanged to toggleAccount, and the only state held is the view model
 * reference.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.kmp.ui.viewmodel.GeneralLedgerReportViewModel

private class GeneralLedgerScreenToggleAccountB(
    private val viewModel: GeneralLedgerReportViewModel
) : (Long) -> Unit {
    override fun invoke(accountId: Long) = viewModel.toggleAccount(accountId)
}
