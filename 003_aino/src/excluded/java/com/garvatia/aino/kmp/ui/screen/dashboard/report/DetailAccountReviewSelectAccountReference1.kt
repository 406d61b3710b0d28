/*
 * Forwards each Long account id it is invoked with to the held view model's selectAccount,
 * unchanged.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.kmp.ui.viewmodel.DetailAccountReviewViewModel

private class DetailAccountReviewSelectAccountReference1(private val viewModel: DetailAccountReviewViewModel) :
    (Long) -> Unit {
    override fun invoke(accountId: Long) = viewModel.selectAccount(accountId)
}
