/*
 * Adapts a held CapitalStatementReportViewModel to a plain (SourceDetailFilterState) -> Unit
 * function value.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.viewmodel.CapitalStatementReportViewModel

internal class UpdateFiltersRef(private val objs: CapitalStatementReportViewModel) : Function1<SourceDetailFilterState, Unit> {
    /**
     * Each call forwards the state unchanged and keeps no state of its own.
     */
    override fun invoke(p1: SourceDetailFilterState) {
        objs.updateFilters(p1)
    }
}
