/*
 * Binds the trade report view model's updateFilters to a one-argument function, so top-filter
 * changes on the screen reach that view model directly.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.kmp.ui.viewmodel.InvoiceTradeReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceTradeTopFilterState
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Its parameter type is the trade top-filter state, not the contact report's filter state.
 */
internal class InvoiceTradeReportUpdateFiltersRefA(target: Any) : 
    FunctionReferenceImpl(
        1,
        target,
        InvoiceTradeReportViewModel::class.java,
        "updateFilters",
        "updateFilters(Lcom/garvatia/aino/kmp/ui/viewmodel/InvoiceTradeTopFilterState;)V",
        0
    ), Function1<InvoiceTradeTopFilterState, Unit> {
    /**
     * Passes filters unchanged; the cast fails if the target is not this view model.
     */
    override fun invoke(filters: InvoiceTradeTopFilterState) {
        (receiver as InvoiceTradeReportViewModel).updateFilters(filters)
    }
}
