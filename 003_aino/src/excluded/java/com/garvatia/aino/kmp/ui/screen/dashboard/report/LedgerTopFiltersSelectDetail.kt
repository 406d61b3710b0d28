/*
 * Adapts a LedgerReportViewModel to a (Long, String) callback that passes the selected id and
 * name, in that order, to selectDetail.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.kmp.ui.viewmodel.LedgerReportViewModel

private class LedgerTopFiltersSelectDetail(
    private val viewModel: LedgerReportViewModel
) : (Long, String) -> Unit {
    override fun invoke(selectedId: Long, selectedName: String) =
        viewModel.selectDetail(selectedId, selectedName)
}
