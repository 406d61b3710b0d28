/*
 * Binds the same updateInvoiceType method as the A reference, with matching signature and
 * forwarding, in its own class.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.kmp.ui.model.columns.InvoiceSummaryByContactTypeFilter
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceSummaryByContactViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The constructor stores target as the receiver that every invoke casts back.
 */
internal class InvoiceSummaryByContactUpdateInvoiceTypeRefB(target: Any) : 
    FunctionReferenceImpl(
        1,
        target,
        InvoiceSummaryByContactViewModel::class.java,
        "updateInvoiceType",
        "updateInvoiceType(Lcom/garvatia/aino/kmp/ui/model/columns/InvoiceSummaryByContactTypeFilter;)V",
        0
    ), Function1<InvoiceSummaryByContactTypeFilter, Unit> {
    /**
     * Delegates straight to updateInvoiceType, so any validation of the chosen type happens in the
     * view model.
     */
    override fun invoke(invoiceType: InvoiceSummaryByContactTypeFilter) {
        (receiver as InvoiceSummaryByContactViewModel).updateInvoiceType(invoiceType)
    }
}
