/*
 * Adapts a ProductTradeReportViewModel into a function taking a ProductTradeReportDisplayType, so
 * the chosen display type reaches updateDisplayType unchanged through an object holding the view
 * model.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.data.model.ProductTradeReportDisplayType
import com.garvatia.aino.kmp.ui.viewmodel.ProductTradeReportViewModel

private class ProductTradeReportUpdateDisplayType(private val viewModel: ProductTradeReportViewModel) :
    (ProductTradeReportDisplayType) -> Unit {
    override fun invoke(displayType: ProductTradeReportDisplayType) =
        viewModel.updateDisplayType(displayType)
}
