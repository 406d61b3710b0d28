/*
 * A two-argument function object that passes the detail id and name, in that order, to
 * selectDetail on the view model.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.kmp.ui.viewmodel.DetailAccountReviewViewModel

private class DetailAccountTopFiltersSelectDetailReference(private val viewModel: DetailAccountReviewViewModel) :
    (Long, String) -> Unit {
    override fun invoke(detailId: Long, detailName: String) =
        viewModel.selectDetail(detailId, detailName)
}
