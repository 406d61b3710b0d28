/*
 * Wraps updateOrderColumn as a function value over AccountReviewOrderColumn, so invoking it
 * forwards the chosen column to the view model unchanged.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.data.model.AccountReviewOrderColumn
import com.garvatia.aino.kmp.ui.viewmodel.AccountReviewViewModel

class AccountReviewUpdateOrderColumn1(private val receiver: AccountReviewViewModel) : (AccountReviewOrderColumn) -> Unit {
    override fun invoke(p0: AccountReviewOrderColumn): Unit = receiver.updateOrderColumn(p0)
}
