/*
 * Forwards each chosen inventory display type straight to updateDisplayType, and the class keeps
 * only the view model it wraps.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.data.model.InventoryReportDisplayType
import com.garvatia.aino.kmp.ui.viewmodel.InventoryReportViewModel

private class InventoryReportDisplayTypeB(private val viewModel: InventoryReportViewModel) : (InventoryReportDisplayType) -> Unit {
    override fun invoke(displayType: InventoryReportDisplayType) = viewModel.updateDisplayType(displayType)
}
