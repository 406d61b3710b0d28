/*
 * Binds a view model's updateFilters to a one-argument function object, so the screen can forward
 * each new filter state to that view model.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceSummaryByContactViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 matches the single parameter, and the owner class, name and signature identify the
 * method being referenced.
 */
internal class InvoiceSummaryByContactUpdateFiltersRefA(target: Any) : 
    FunctionReferenceImpl(
        1,
        target,
        InvoiceSummaryByContactViewModel::class.java,
        "updateFilters",
        "updateFilters(Lcom/garvatia/aino/kmp/ui/model/SourceDetailFilterState;)V",
        0
    ), Function1<SourceDetailFilterState, Unit> {
    /**
     * Passes filters through unchanged; the cast throws if the target is not this view model.
     */
    override fun invoke(filters: SourceDetailFilterState) {
        (receiver as InvoiceSummaryByContactViewModel).updateFilters(filters)
    }
}
