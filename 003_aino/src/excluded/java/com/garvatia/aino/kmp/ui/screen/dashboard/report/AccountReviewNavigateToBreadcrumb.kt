/*
 * Wraps the view model as an (Int) -> Unit function that hands each integer straight to
 * navigateToBreadcrumb.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.kmp.ui.viewmodel.AccountReviewViewModel

class AccountReviewNavigateToBreadcrumb(private val receiver: AccountReviewViewModel) : (Int) -> Unit {
    override fun invoke(p0: Int): Unit = receiver.navigateToBreadcrumb(p0)
}
