/*
 * A private function object that forwards every display type passed to it to the wrapped view
 * model's updateDisplayType, unchanged.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.data.model.DebtorCreditorReportDisplayType
import com.garvatia.aino.kmp.ui.viewmodel.DebtorCreditorReportViewModel

private class DebtorCreditorDisplayTypeReference2(private val viewModel: DebtorCreditorReportViewModel) :
    (DebtorCreditorReportDisplayType) -> Unit {
    override fun invoke(displayType: DebtorCreditorReportDisplayType) =
        viewModel.updateDisplayType(displayType)
}
