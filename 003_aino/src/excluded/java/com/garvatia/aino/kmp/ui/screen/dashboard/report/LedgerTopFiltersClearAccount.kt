/*
 * Turns a LedgerReportViewModel into a no-argument callback whose every call runs its
 * clearAccount.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.kmp.ui.viewmodel.LedgerReportViewModel

private class LedgerTopFiltersClearAccount(
    private val viewModel: LedgerReportViewModel
) : () -> Unit {
    override fun invoke() = viewModel.clearAccount()
}
