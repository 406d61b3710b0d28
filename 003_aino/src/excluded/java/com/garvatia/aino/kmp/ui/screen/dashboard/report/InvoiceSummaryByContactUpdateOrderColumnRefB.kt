/*
 * Offers the same updateOrderColumn binding as the A reference, with identical name, signature and
 * behavior.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.data.model.InvoiceSummaryByContactOrderColumn
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceSummaryByContactViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 and the bound target make this a one-parameter function with a fixed receiver.
 */
internal class InvoiceSummaryByContactUpdateOrderColumnRefB(target: Any) : 
    FunctionReferenceImpl(
        1,
        target,
        InvoiceSummaryByContactViewModel::class.java,
        "updateOrderColumn",
        "updateOrderColumn(Lcom/garvatia/aino/data/model/InvoiceSummaryByContactOrderColumn;)V",
        0
    ), Function1<InvoiceSummaryByContactOrderColumn, Unit> {
    /**
     * Any ordering logic lives in the view model, because this method only delegates.
     */
    override fun invoke(orderColumn: InvoiceSummaryByContactOrderColumn) {
        (receiver as InvoiceSummaryByContactViewModel).updateOrderColumn(orderColumn)
    }
}
