/*
 * Forwards exactly like UpdateFiltersRef: a function object that hands each filter state to the
 * view model's updateFilters.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.viewmodel.CapitalStatementReportViewModel

internal class UpdateFiltersRef2(private val objs: CapitalStatementReportViewModel) : Function1<SourceDetailFilterState, Unit> {
    override fun invoke(p1: SourceDetailFilterState) {
        objs.updateFilters(p1)
    }
}
