/*
 * Adapts the inventory view model's display type setter into a function value that UI callbacks
 * can hold.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.data.model.InventoryReportDisplayType
import com.garvatia.aino.kmp.ui.viewmodel.InventoryReportViewModel

private class InventoryReportDisplayTypeA(private val viewModel: InventoryReportViewModel) : (InventoryReportDisplayType) -> Unit {
    override fun invoke(displayType: InventoryReportDisplayType) = viewModel.updateDisplayType(displayType)
}
