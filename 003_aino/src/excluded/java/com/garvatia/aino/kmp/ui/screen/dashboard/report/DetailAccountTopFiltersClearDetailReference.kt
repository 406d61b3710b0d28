/*
 * A no-argument function object whose every call runs clearDetail on the held
 * DetailAccountReviewViewModel.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.kmp.ui.viewmodel.DetailAccountReviewViewModel

private class DetailAccountTopFiltersClearDetailReference(private val viewModel: DetailAccountReviewViewModel) :
    () -> Unit {
    override fun invoke() = viewModel.clearDetail()
}
