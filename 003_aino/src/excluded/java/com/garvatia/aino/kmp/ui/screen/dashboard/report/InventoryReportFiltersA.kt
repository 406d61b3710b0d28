/*
 * Adapts the inventory view model's filter update into a function value that takes a whole filter
 * state object.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.viewmodel.InventoryReportViewModel

private class InventoryReportFiltersA(private val viewModel: InventoryReportViewModel) : (SourceDetailFilterState) -> Unit {
    override fun invoke(filters: SourceDetailFilterState) = viewModel.updateFilters(filters)
}
