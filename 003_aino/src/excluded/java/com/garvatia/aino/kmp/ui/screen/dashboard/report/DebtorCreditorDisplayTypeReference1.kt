/*
 * A private function object that sends each DebtorCreditorReportDisplayType it receives straight
 * to updateDisplayType on the held view model.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.data.model.DebtorCreditorReportDisplayType
import com.garvatia.aino.kmp.ui.viewmodel.DebtorCreditorReportViewModel

private class DebtorCreditorDisplayTypeReference1(private val viewModel: DebtorCreditorReportViewModel) :
    (DebtorCreditorReportDisplayType) -> Unit {
    override fun invoke(displayType: DebtorCreditorReportDisplayType) =
        viewModel.updateDisplayType(displayType)
}
