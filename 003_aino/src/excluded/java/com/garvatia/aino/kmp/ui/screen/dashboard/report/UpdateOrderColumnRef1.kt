/*
 * Provides a one-argument function object bound to a JournalReportViewModel. It passes each
 * JournalReportOrderColumn to that view model's updateOrderColumn.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.data.model.JournalReportOrderColumn
import com.garvatia.aino.kmp.ui.viewmodel.JournalReportViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The superclass arguments record arity 1, the bound receiver, the owning class, the method name
 * and its JVM signature.
 */
internal class UpdateOrderColumnRef1(
    receiver0: Any?,
) : FunctionReferenceImpl(
    1,
    receiver0,
    JournalReportViewModel::class.java,
    "updateOrderColumn",
    "updateOrderColumn(Lcom/garvatia/aino/data/model/JournalReportOrderColumn;)V",
    0,
),
    Function1<JournalReportOrderColumn, Unit> {
    /**
     * Throws if the receiver is null or not a JournalReportViewModel, because the cast runs on
     * every call.
     */
    public override operator fun invoke(p1: JournalReportOrderColumn) {
        (this.receiver as JournalReportViewModel).updateOrderColumn(p1)
    }
}
