/*
 * Turns a view model's updateInvoiceType into a one-argument callback, so a type selector can hand
 * each chosen filter straight to the bound view model.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.kmp.ui.model.columns.InvoiceSummaryByContactTypeFilter
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceSummaryByContactViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Owner class, method name and signature identify the referenced method, and arity 1 matches its
 * single parameter.
 */
internal class InvoiceSummaryByContactUpdateInvoiceTypeRefA(target: Any) : 
    FunctionReferenceImpl(
        1,
        target,
        InvoiceSummaryByContactViewModel::class.java,
        "updateInvoiceType",
        "updateInvoiceType(Lcom/garvatia/aino/kmp/ui/model/columns/InvoiceSummaryByContactTypeFilter;)V",
        0
    ), Function1<InvoiceSummaryByContactTypeFilter, Unit> {
    /**
     * The value goes through as is, and a target of the wrong type fails at the cast.
     */
    override fun invoke(invoiceType: InvoiceSummaryByContactTypeFilter) {
        (receiver as InvoiceSummaryByContactViewModel).updateInvoiceType(invoiceType)
    }
}
