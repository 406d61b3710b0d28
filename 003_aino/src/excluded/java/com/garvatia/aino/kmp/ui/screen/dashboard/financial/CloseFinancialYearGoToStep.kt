/*
 * Binds a FocusManager and the current-step state into a one-argument function object. Callers
 * then pass only the target ClosingStep, and the call is forwarded to CloseFinancialYearContent's
 * goToStep.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.financial

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

// Function reference to the local goToStep function of CloseFinancialYearContent.
private class CloseFinancialYearGoToStep(
    private val focusManager: FocusManager,
    private val currentStep: MutableState<ClosingStep>
) : FunctionReferenceImpl(
    1,
    Intrinsics.Kotlin::class.java,
    "goToStep",
    "CloseFinancialYearContent\$goToStep(Landroidx/compose/ui/focus/FocusManager;Landroidx/compose/runtime/MutableState;Lcom/garvatia/aino/kmp/ui/screen/dashboard/financial/ClosingStep;)V",
    0
), Function1<ClosingStep, Unit> {
    /**
     * Every call reuses the focusManager and currentStep objects captured at construction, and
     * only the step changes.
     */
    override fun invoke(step: ClosingStep) {
        // currentStep is passed by reference, so the target works on the same state object the
        // screen holds.
        `CloseFinancialYearContent$goToStep`(focusManager, currentStep, step)
    }
}
