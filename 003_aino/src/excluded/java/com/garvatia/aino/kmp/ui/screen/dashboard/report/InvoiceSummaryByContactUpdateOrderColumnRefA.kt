/*
 * Exposes a view model's updateOrderColumn as a one-argument callback, so a sort control can pass
 * the chosen column to the bound view model.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.data.model.InvoiceSummaryByContactOrderColumn
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceSummaryByContactViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The signature names the data-layer column type, which must match the view model method's
 * parameter.
 */
internal class InvoiceSummaryByContactUpdateOrderColumnRefA(target: Any) : 
    FunctionReferenceImpl(
        1,
        target,
        InvoiceSummaryByContactViewModel::class.java,
        "updateOrderColumn",
        "updateOrderColumn(Lcom/garvatia/aino/data/model/InvoiceSummaryByContactOrderColumn;)V",
        0
    ), Function1<InvoiceSummaryByContactOrderColumn, Unit> {
    /**
     * Forwards the column unchanged, and the cast throws if the target is another type.
     */
    override fun invoke(orderColumn: InvoiceSummaryByContactOrderColumn) {
        (receiver as InvoiceSummaryByContactViewModel).updateOrderColumn(orderColumn)
    }
}
