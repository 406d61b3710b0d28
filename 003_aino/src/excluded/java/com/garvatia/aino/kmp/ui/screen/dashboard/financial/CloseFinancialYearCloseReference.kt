/*
 * Wraps CloseFinancialYearViewModel.close as a Function1 bound to one receiver, so it can be used
 * as a request callback.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.financial

import com.garvatia.aino.data.model.CloseFinancialYearRequest
import com.garvatia.aino.kmp.ui.viewmodel.CloseFinancialYearViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The receiver is typed Any and cast only in invoke, so a wrong object fails on the first call,
 * not when it is constructed.
 */
private class CloseFinancialYearCloseReference(receiver: Any) : FunctionReferenceImpl(
    1,
    receiver,
    CloseFinancialYearViewModel::class.java,
    "close",
    "close(Lcom/garvatia/aino/data/model/CloseFinancialYearRequest;)V",
    0
), Function1<CloseFinancialYearRequest, Unit> {
    override fun invoke(request: CloseFinancialYearRequest) {
        (this.receiver as CloseFinancialYearViewModel).close(request)
    }
}
