/*
 * Provides the same trade-report updateFilters binding as the A reference, with identical
 * signature and forwarding, in a separate class.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.kmp.ui.viewmodel.InvoiceTradeReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceTradeTopFilterState
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The constructor stores target as the receiver, and arity 1 matches the single filter parameter.
 */
internal class InvoiceTradeReportUpdateFiltersRefB(target: Any) : 
    FunctionReferenceImpl(
        1,
        target,
        InvoiceTradeReportViewModel::class.java,
        "updateFilters",
        "updateFilters(Lcom/garvatia/aino/kmp/ui/viewmodel/InvoiceTradeTopFilterState;)V",
        0
    ), Function1<InvoiceTradeTopFilterState, Unit> {
    /**
     * Every call goes to the one bound view model, which handles the new top-filter state.
     */
    override fun invoke(filters: InvoiceTradeTopFilterState) {
        (receiver as InvoiceTradeReportViewModel).updateFilters(filters)
    }
}
