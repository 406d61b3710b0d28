/*
 * Wraps the openWidget helper of HomeTabScreen as a two-argument function object. It captures a
 * widgets view model and a navigation callback at construction. Each invoke(widget, datum) passes
 * both captured values, followed by the two arguments, to HomeTabScreenKt.HomeTabScreen$openWidget
 * and returns Unit.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.tabs;

import com.garvatia.aino.data.model.DashboardDatum;
import com.garvatia.aino.data.model.DashboardWidget;
import com.garvatia.aino.kmp.navigation.Routes;
import com.garvatia.aino.kmp.ui.viewmodel.DashboardWidgetsViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

/** Function reference to the openWidget local function of HomeTabScreen. */
final class OpenWidgetReference extends FunctionReferenceImpl
        implements Function2<DashboardWidget, DashboardDatum, Unit> {
    private final DashboardWidgetsViewModel widgetsViewModel;
    private final Function1<? super Routes, Unit> onWidgetNavigate;

    OpenWidgetReference(DashboardWidgetsViewModel widgetsViewModel, Function1<? super Routes, Unit> onWidgetNavigate) {
        // Arity 2, the name and the signature string describe the referenced function; the
        // signature lists the two captured values ahead of the two invoke arguments, the same
        // order invoke uses.
        super(2, Intrinsics.Kotlin.class, "openWidget",
                "HomeTabScreen$openWidget(Lcom/garvatia/aino/kmp/ui/viewmodel/DashboardWidgetsViewModel;Lkotlin/jvm/functions/Function1;Lcom/garvatia/aino/data/model/DashboardWidget;Lcom/garvatia/aino/data/model/DashboardDatum;)V",
                0);
        this.widgetsViewModel = widgetsViewModel;
        this.onWidgetNavigate = onWidgetNavigate;
    }

    @Override
    public Unit invoke(DashboardWidget widget, DashboardDatum datum) {
        HomeTabScreenKt.HomeTabScreen$openWidget(widgetsViewModel, onWidgetNavigate, widget, datum);
        return Unit.INSTANCE;
    }
}
