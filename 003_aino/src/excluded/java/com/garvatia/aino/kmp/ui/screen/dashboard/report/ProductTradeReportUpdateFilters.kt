/*
 * Adapts a ProductTradeReportViewModel to a SourceDetailFilterState callback; each call passes the
 * whole filter state unchanged to updateFilters.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.viewmodel.ProductTradeReportViewModel

private class ProductTradeReportUpdateFilters(private val viewModel: ProductTradeReportViewModel) :
    (SourceDetailFilterState) -> Unit {
    override fun invoke(filters: SourceDetailFilterState) = viewModel.updateFilters(filters)
}
