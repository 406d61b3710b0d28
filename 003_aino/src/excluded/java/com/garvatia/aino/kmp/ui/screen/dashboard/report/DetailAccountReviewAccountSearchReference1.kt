/*
 * A private function object that hands every search string it receives, empty ones included, to
 * updateAccountSearch unchanged.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.kmp.ui.viewmodel.DetailAccountReviewViewModel

private class DetailAccountReviewAccountSearchReference1(private val viewModel: DetailAccountReviewViewModel) :
    (String) -> Unit {
    override fun invoke(search: String) = viewModel.updateAccountSearch(search)
}
