/*
 * A private function object that passes each SourceDetailFilterState it is invoked with straight
 * to the view model's updateFilters.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.viewmodel.DebtorCreditorReportViewModel

private class DebtorCreditorFiltersReference1(private val viewModel: DebtorCreditorReportViewModel) :
    (SourceDetailFilterState) -> Unit {
    override fun invoke(filters: SourceDetailFilterState) = viewModel.updateFilters(filters)
}
