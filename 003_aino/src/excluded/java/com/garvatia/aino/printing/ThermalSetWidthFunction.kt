/*
 * Keeps a grid item scope, printer state, profile and model-selection callback so that a lone Int
 * argument can be passed on to the settings item's setWidth helper through a one-argument function
 * value.
 */
package com.garvatia.aino.printing

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

// Reference to the local setWidth function of the settings grid item.
private class ThermalSetWidthFunction(
    private val thisItem: LazyGridItemScope,
    private val state: ThermalPrinterState,
    private val p: PrinterProfile,
    private val onModelSelected: (ThermalOptions) -> Unit,
) : FunctionReferenceImpl(
    1,
    Intrinsics.Kotlin::class.java,
    "setWidth",
    "printerSettingsItems\$lambda\$24\$setWidth(Landroidx/compose/foundation/lazy/grid/LazyGridItemScope;Lcom/garvatia/aino/printing/ThermalPrinterState;Lcom/garvatia/aino/printing/PrinterProfile;Lkotlin/jvm/functions/Function1;I)V",
    0,
),
    (Int) -> Unit {
    override fun invoke(p1: Int) {
        // Only the width comes from the caller; the other four arguments are fixed at
        // construction, tying each instance to one state and profile.
        `printerSettingsItems$lambda$24$setWidth`(
            thisItem,
            state,
            p,
            onModelSelected,
            p1,
        )
    }
}
