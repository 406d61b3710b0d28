/*
 * A one-argument function object bound to a receiver. Invoking it casts the receiver to
 * JournalReportViewModel and passes the SourceDetailFilterState to updateFilters. The base class
 * holds that function's owner class, name and signature.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.viewmodel.JournalReportViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class JournalReportUpdateFiltersRef(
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
    public override operator fun invoke(p1: SourceDetailFilterState) {
        (this.receiver as JournalReportViewModel).updateFilters(p1)
    }
}
