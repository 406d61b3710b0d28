/*
 * Forwards a chosen trial balance order column to the view model through updateOrderColumn,
 * packaged as a one-argument function value.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.data.model.TrialBalanceOrderColumn
import com.garvatia.aino.kmp.ui.viewmodel.TrialBalanceViewModel

internal class TrialBalanceOrderColumnUpdaterSecond(
    private val viewModel: TrialBalanceViewModel
) : (TrialBalanceOrderColumn) -> Unit {
    override fun invoke(orderColumn: TrialBalanceOrderColumn) = viewModel.updateOrderColumn(orderColumn)
}
