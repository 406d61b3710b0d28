/*
 * Keeps one composable lambda in a static field. It is created once with composableLambdaInstance,
 * and its getter returns it unchanged, so every caller reuses the same instance. The lambda's body
 * checks composer.shouldExecute, then either renders OperationTransferContent or calls
 * skipToGroupEnd to keep the earlier output. Trace events bracket the render only while tracing is
 * on.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.transfer;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.runtime.internal.FunctionKeyMeta;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

public final class ComposableSingletons$OperationTransferScreenKt {
    @NotNull
    public static final ComposableSingletons$OperationTransferScreenKt INSTANCE = new ComposableSingletons$OperationTransferScreenKt();
    @NotNull
    private static Function2<Composer, Integer, Unit> lambda_2029780684 = (Function2) ComposableLambdaKt.composableLambdaInstance(-2029780684,
            false, (Function2) (composer, changed) -> lambda_2029780684Content((Composer) composer, (Integer) changed));

    @NotNull
    public final Function2<Composer, Integer, Unit> getLambda$_2029780684$Aino_app_shared() {
        return lambda_2029780684;
    }

    /** Shows OperationTransferContent with all default arguments. */
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    @FunctionKeyMeta(key = -2029780684, startOffset = 46934, endOffset = 46976)
    private static final Unit lambda_2029780684Content(Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "C1077@46944L26:OperationTransferScreen.kt#gsyhrj");
        // The body has no parameters of its own, so whether it runs depends only on the caller's
        // changed flags and the composer.
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-2029780684, changed, -1,
                        "com.garvatia.aino.kmp.ui.screen.dashboard.transfer.ComposableSingletons$OperationTransferScreenKt.lambda$-2029780684.<anonymous> (OperationTransferScreen.kt:1077)");
            }
            // Each placeholder matches the type of its parameter by position; the trailing
            // integers carry the change and default flags for the callee.
            OperationTransferScreenKt.OperationTransferContent(null, null, null, false, null, null, false, false, 0,
                    null, null, composer, 0, 0, 2047);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
