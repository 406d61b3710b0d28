/*
 * Holds a ProductTradeReportViewModel as a SourceDetailFilterState callback, handing every filter
 * state it receives directly to updateFilters.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.viewmodel.ProductTradeReportViewModel

private class ProductTradeReportUpdateFilters2(private val viewModel: ProductTradeReportViewModel) :
    (SourceDetailFilterState) -> Unit {
    override fun invoke(filters: SourceDetailFilterState) = viewModel.updateFilters(filters)
}
