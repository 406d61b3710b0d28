/*
 * Adapts a held CapitalStatementReportViewModel to a plain (CapitalStatementReportOrderColumn) ->
 * Unit function value.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.data.model.CapitalStatementReportOrderColumn
import com.garvatia.aino.kmp.ui.viewmodel.CapitalStatementReportViewModel

internal class UpdateOrderColumnRef(private val objs: CapitalStatementReportViewModel) : Function1<CapitalStatementReportOrderColumn, Unit> {
    /**
     * Each call forwards the given column unchanged to updateOrderColumn and returns Unit, storing
     * nothing here.
     */
    override fun invoke(p1: CapitalStatementReportOrderColumn) {
        objs.updateOrderColumn(p1)
    }
}
