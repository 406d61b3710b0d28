/*
 * Gives the same updateFilters binding as the A reference, with the same name, signature and
 * behavior, as a separate class.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceSummaryByContactViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Target becomes the receiver, and each invoke reaches that one view model instance.
 */
internal class InvoiceSummaryByContactUpdateFiltersRefB(target: Any) : 
    FunctionReferenceImpl(
        1,
        target,
        InvoiceSummaryByContactViewModel::class.java,
        "updateFilters",
        "updateFilters(Lcom/garvatia/aino/kmp/ui/model/SourceDetailFilterState;)V",
        0
    ), Function1<SourceDetailFilterState, Unit> {
    /**
     * Does no checking of its own, so whatever filter state arrives is what the view model
     * receives.
     */
    override fun invoke(filters: SourceDetailFilterState) {
        (receiver as InvoiceSummaryByContactViewModel).updateFilters(filters)
    }
}
