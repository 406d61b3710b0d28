/*
 * Forwards exactly like UpdateOrderColumnRef: a function object that passes each order column to
 * the view model's updateOrderColumn.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.data.model.CapitalStatementReportOrderColumn
import com.garvatia.aino.kmp.ui.viewmodel.CapitalStatementReportViewModel

internal class UpdateOrderColumnRef2(private val objs: CapitalStatementReportViewModel) : Function1<CapitalStatementReportOrderColumn, Unit> {
    override fun invoke(p1: CapitalStatementReportOrderColumn) {
        objs.updateOrderColumn(p1)
    }
}
