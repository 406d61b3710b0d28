/*
 * Passes each account search text straight to the view model's updateAccountSearch, with no
 * trimming or filtering here.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.kmp.ui.viewmodel.DetailAccountReviewViewModel

private class DetailAccountReviewAccountSearchReference2(private val viewModel: DetailAccountReviewViewModel) :
    (String) -> Unit {
    override fun invoke(search: String) = viewModel.updateAccountSearch(search)
}
