/*
 * Exposes the view model's expandAccount call as a function value that takes one account id.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.kmp.ui.viewmodel.TrialBalanceViewModel

internal class TrialBalanceExpandAccount(
    private val viewModel: TrialBalanceViewModel
) : (Long) -> Unit {
    override fun invoke(accountId: Long) = viewModel.expandAccount(accountId)
}
