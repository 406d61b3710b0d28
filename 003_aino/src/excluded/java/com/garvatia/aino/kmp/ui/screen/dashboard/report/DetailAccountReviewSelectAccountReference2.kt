/*
 * A private function object that passes every account id it receives straight to selectAccount on
 * the view model.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.kmp.ui.viewmodel.DetailAccountReviewViewModel

private class DetailAccountReviewSelectAccountReference2(private val viewModel: DetailAccountReviewViewModel) :
    (Long) -> Unit {
    override fun invoke(accountId: Long) = viewModel.selectAccount(accountId)
}
