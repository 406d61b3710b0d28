/*
 * Passes each filter state object unchanged to updateFilters, and only the wrapped view model is
 * held between calls.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.viewmodel.InventoryReportViewModel

private class InventoryReportFiltersB(private val viewModel: InventoryReportViewModel) : (SourceDetailFilterState) -> Unit {
    override fun invoke(filters: SourceDetailFilterState) = viewModel.updateFilters(filters)
}
