/*
 * Adapts the view model's updateOrderColumn call into a one-argument function value, so callers
 * can pass column changes as a plain lambda.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.data.model.TrialBalanceOrderColumn
import com.garvatia.aino.kmp.ui.viewmodel.TrialBalanceViewModel

internal class TrialBalanceOrderColumnUpdater(
    private val viewModel: TrialBalanceViewModel
) : (TrialBalanceOrderColumn) -> Unit {
    override fun invoke(orderColumn: TrialBalanceOrderColumn) = viewModel.updateOrderColumn(orderColumn)
}
