/*
 * Provides a one-argument function object bound to a JournalReportViewModel. It forwards each
 * SourceDetailFilterState it receives to that view model's updateFilters.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.viewmodel.JournalReportViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class UpdateFiltersRef1(
    receiver0: Any?,
) : FunctionReferenceImpl(
    1,
    receiver0,
    JournalReportViewModel::class.java,
    "updateFilters",
    "updateFilters(Lcom/garvatia/aino/kmp/ui/model/SourceDetailFilterState;)V",
    0,
),
    Function1<SourceDetailFilterState, Unit> {
    /**
     * Casts the stored receiver on every call, so it throws if the receiver given at construction
     * is null or not a JournalReportViewModel.
     */
    public override operator fun invoke(p1: SourceDetailFilterState) {
        (this.receiver as JournalReportViewModel).updateFilters(p1)
    }
}
