/*
 * Turns the view model's openAccount into a one-argument function value, so each call hands the
 * account review item unchanged to that method.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.data.model.AccountReviewItemResponse
import com.garvatia.aino.kmp.ui.viewmodel.AccountReviewViewModel

class AccountReviewOpenAccount(private val receiver: AccountReviewViewModel) : (AccountReviewItemResponse) -> Unit {
    override fun invoke(p0: AccountReviewItemResponse): Unit = receiver.openAccount(p0)
}
