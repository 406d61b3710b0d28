/*
 * Loads the view model once, then calls load(true) each time the shared resume pulse emits.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.financial

import com.garvatia.aino.kmp.ui.screen.dashboard.GlobalResumePulse
import com.garvatia.aino.kmp.ui.viewmodel.CloseFinancialYearViewModel
import kotlinx.coroutines.flow.collectLatest

internal suspend fun observeResumePulse(viewModel: CloseFinancialYearViewModel) {
    viewModel.load()
    GlobalResumePulse.pulse.collectLatest { viewModel.load(true) }
}
