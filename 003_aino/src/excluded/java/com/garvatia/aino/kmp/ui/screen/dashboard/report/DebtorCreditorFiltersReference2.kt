/*
 * A private function object that forwards every filter state it receives, as is, to updateFilters
 * on the held view model.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.viewmodel.DebtorCreditorReportViewModel

private class DebtorCreditorFiltersReference2(private val viewModel: DebtorCreditorReportViewModel) :
    (SourceDetailFilterState) -> Unit {
    override fun invoke(filters: SourceDetailFilterState) = viewModel.updateFilters(filters)
}
