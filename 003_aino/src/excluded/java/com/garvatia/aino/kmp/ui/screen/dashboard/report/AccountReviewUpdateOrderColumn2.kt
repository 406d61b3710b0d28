/*
 * Gives the view model's updateOrderColumn a function-value form; each call passes the column
 * argument through, behaving exactly like AccountReviewUpdateOrderColumn1.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.data.model.AccountReviewOrderColumn
import com.garvatia.aino.kmp.ui.viewmodel.AccountReviewViewModel

class AccountReviewUpdateOrderColumn2(private val receiver: AccountReviewViewModel) : (AccountReviewOrderColumn) -> Unit {
    override fun invoke(p0: AccountReviewOrderColumn): Unit = receiver.updateOrderColumn(p0)
}
