/*
 * Wraps the trial balance view model's collapseAccounts call as a function value that takes a set
 * of account ids.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.kmp.ui.viewmodel.TrialBalanceViewModel

internal class TrialBalanceCollapseAccounts(
    private val viewModel: TrialBalanceViewModel
) : (Set<Long>) -> Unit {
    override fun invoke(accountIds: Set<Long>) = viewModel.collapseAccounts(accountIds)
}
