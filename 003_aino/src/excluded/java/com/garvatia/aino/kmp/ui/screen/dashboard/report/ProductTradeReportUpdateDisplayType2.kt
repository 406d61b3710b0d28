/*
 * Holds a ProductTradeReportViewModel and serves as a ProductTradeReportDisplayType callback; each
 * call forwards the given display type as is to updateDisplayType on that view model.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.data.model.ProductTradeReportDisplayType
import com.garvatia.aino.kmp.ui.viewmodel.ProductTradeReportViewModel

private class ProductTradeReportUpdateDisplayType2(private val viewModel: ProductTradeReportViewModel) :
    (ProductTradeReportDisplayType) -> Unit {
    override fun invoke(displayType: ProductTradeReportDisplayType) =
        viewModel.updateDisplayType(displayType)
}
