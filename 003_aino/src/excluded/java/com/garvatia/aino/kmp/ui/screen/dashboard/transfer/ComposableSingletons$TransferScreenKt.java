/*
 * Holds three composable lambdas for the transfer screen. Each is built once in a static field
 * through composableLambdaInstance and returned by its own getter, so callers reuse one object
 * instead of creating a lambda on each composition. Each field forwards to a private body method
 * that checks composer.shouldExecute and then either runs its content or calls skipToGroupEnd.
 * Tracing calls bracket the content only while a trace is in progress. One body draws nothing, one
 * lays out the table's header cells inside a RowScope, and one builds a single remembered sample
 * transfer and shows it through TransferContent.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.transfer;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.runtime.internal.FunctionKeyMeta;
import androidx.paging.PagingData;
import androidx.paging.compose.LazyPagingItems;
import androidx.paging.compose.LazyPagingItemsKt;

import com.garvatia.aino.data.model.TransferItemResponse;
import com.garvatia.aino.i18n.TextKey;
import com.garvatia.aino.kmp.ui.component.TableKt;
import com.garvatia.aino.kmp.ui.model.TableColumn;
import com.garvatia.aino.kmp.ui.model.columns.TransferColumn;
import com.garvatia.aino.kmp.ui.utils.AppStringsKt;
import com.garvatia.aino.utils.DateHelperKt;

import io.github.kormium.decimal.Decimal;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.datetime.LocalDateTime;

import org.jetbrains.annotations.NotNull;

public final class ComposableSingletons$TransferScreenKt {
    @NotNull
    public static final ComposableSingletons$TransferScreenKt INSTANCE = new ComposableSingletons$TransferScreenKt();
    /**
     * Takes no scope and draws nothing; the key given here is the same one its body passes to
     * traceEventStart.
     */
    @NotNull
    private static Function2<Composer, Integer, Unit> lambda_1711226885 = (Function2) ComposableLambdaKt.composableLambdaInstance(-1711226885,
            false, (Function2) (composer, changed) -> lambda_1711226885Content((Composer) composer, (Integer) changed));
    /**
     * Unlike the other two fields, this lambda takes a RowScope first, because its header cells
     * are laid out in a row supplied by the caller.
     */
    @NotNull
    private static Function3<RowScope, Composer, Integer, Unit> lambda_2017253434 = (Function3) ComposableLambdaKt.composableLambdaInstance(-2017253434,
            false,
            (Function3) (tableScope, composer, changed) -> lambda_2017253434Content((RowScope) tableScope,
            (Composer) composer, (Integer) changed));
    @NotNull
    private static Function2<Composer, Integer, Unit> lambda_259181201 = (Function2) ComposableLambdaKt.composableLambdaInstance(259181201,
            false, (Function2) (composer, changed) -> lambda_259181201Content((Composer) composer, (Integer) changed));

    /**
     * The getters only return their fields, so every caller sees the instance created when the
     * class was first loaded.
     */
    @NotNull
    public final Function2<Composer, Integer, Unit> getLambda$_1711226885$Aino_app_shared() {
        return lambda_1711226885;
    }

    @NotNull
    public final Function3<RowScope, Composer, Integer, Unit> getLambda$_2017253434$Aino_app_shared() {
        return lambda_2017253434;
    }

    @NotNull
    public final Function2<Composer, Integer, Unit> getLambda$259181201$Aino_app_shared() {
        return lambda_259181201;
    }

    /** Empty content. */
    @Composable
    @FunctionKeyMeta(key = -1711226885, startOffset = 12377, endOffset = 12379)
    private static final Unit lambda_1711226885Content(Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "C:TransferScreen.kt#gsyhrj");
        // When the change flags show nothing to redo, skipToGroupEnd keeps the earlier output;
        // otherwise the body runs, which here only opens and closes a trace event.
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1711226885, changed, -1,
                        "com.garvatia.aino.kmp.ui.screen.dashboard.transfer.ComposableSingletons$TransferScreenKt.lambda$-1711226885.<anonymous> (TransferScreen.kt:286)");
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /** Header row of the transfer table. */
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    @FunctionKeyMeta(key = -2017253434, startOffset = 23732, endOffset = 24613)
    private static final Unit lambda_2017253434Content(RowScope tableScope, Composer composer, int changed) {
        Intrinsics.checkNotNullParameter(tableScope, "$this$Table");
        ComposerKt.sourceInformation(composer,
                "C517@23758L59,518@23842L41,519@23908L42,520@23975L50,521@24050L40,522@24115L47,523@24187L40,524@24252L49,525@24326L38,526@24389L47,527@24461L47,528@24533L58:TransferScreen.kt#gsyhrj");
        // dirty starts from the caller's flags; when those flags say nothing about tableScope, the
        // code asks composer.changed and sets one of two bits depending on whether the scope
        // differs.
        int dirty = changed;
        if ((changed & 6) == 0) {
            dirty |= composer.changed(tableScope) ? 4 : 2;
        }
        // The header is redrawn only when dirty does not show an unchanged scope; otherwise the
        // cells from the last run are kept.
        if (composer.shouldExecute((dirty & 0x13) != 18, dirty & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-2017253434, dirty, -1,
                        "com.garvatia.aino.kmp.ui.screen.dashboard.transfer.ComposableSingletons$TransferScreenKt.lambda$-2017253434.<anonymous> (TransferScreen.kt:517)");
            }
            // The twelve header cells are added in this fixed order, which sets the order of the
            // table's columns. Select is the only one given true as the third argument. Each call
            // passes the scope's bits of dirty (0xe & dirty) on, so the cell can skip when the
            // scope has not changed.
            TableKt.HeaderColumnContent_eVSExYs(tableScope, (TableColumn) TransferColumn.Select, true, 0, false, null,
                    composer, 0x1b0 | 0xe & dirty, 28);
            TableKt.HeaderColumnContent_eVSExYs(tableScope, (TableColumn) TransferColumn.Order, false, 0, false, null,
                    composer, 0x30 | 0xe & dirty, 30);
            TableKt.HeaderColumnContent_eVSExYs(tableScope, (TableColumn) TransferColumn.Number, false, 0, false, null,
                    composer, 0x30 | 0xe & dirty, 30);
            TableKt.HeaderColumnContent_eVSExYs(tableScope, (TableColumn) TransferColumn.DocumentNumber, false, 0,
                    false, null, composer, 0x30 | 0xe & dirty, 30);
            TableKt.HeaderColumnContent_eVSExYs(tableScope, (TableColumn) TransferColumn.Date, false, 0, false, null,
                    composer, 0x30 | 0xe & dirty, 30);
            TableKt.HeaderColumnContent_eVSExYs(tableScope, (TableColumn) TransferColumn.Description, false, 0, false,
                    null, composer, 0x30 | 0xe & dirty, 30);
            TableKt.HeaderColumnContent_eVSExYs(tableScope, (TableColumn) TransferColumn.From, false, 0, false, null,
                    composer, 0x30 | 0xe & dirty, 30);
            TableKt.HeaderColumnContent_eVSExYs(tableScope, (TableColumn) TransferColumn.ReferenceFrom, false, 0,
                    false, null, composer, 0x30 | 0xe & dirty, 30);
            TableKt.HeaderColumnContent_eVSExYs(tableScope, (TableColumn) TransferColumn.To, false, 0, false, null,
                    composer, 0x30 | 0xe & dirty, 30);
            TableKt.HeaderColumnContent_eVSExYs(tableScope, (TableColumn) TransferColumn.ReferenceTo, false, 0, false,
                    null, composer, 0x30 | 0xe & dirty, 30);
            TableKt.HeaderColumnContent_eVSExYs(tableScope, (TableColumn) TransferColumn.AmountPrice, false, 0, false,
                    null, composer, 0x30 | 0xe & dirty, 30);
            // Project, the last column, is the only call that passes true as the fifth argument,
            // and its flag and mask values differ from those of the other cells to match.
            TableKt.HeaderColumnContent_eVSExYs(tableScope, (TableColumn) TransferColumn.Project, false, 0, true, null,
                    composer, 0x6030 | 0xe & dirty, 22);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /** Transfer list with one sample row. */
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    @FunctionKeyMeta(key = 259181201, startOffset = 38381, endOffset = 39591)
    private static final Unit lambda_259181201Content(Composer composer, int changed) {
        ComposerKt.sourceInformation(composer,
                "C859@38413L28,860@38474L35,861@38538L31,863@38590L736,884@39463L26,887@39500L84:TransferScreen.kt#gsyhrj");
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(259181201, changed, -1,
                        "com.garvatia.aino.kmp.ui.screen.dashboard.transfer.ComposableSingletons$TransferScreenKt.lambda$259181201.<anonymous> (TransferScreen.kt:859)");
            }
            // The three strings are resolved through the composer on every run, so any change in
            // the resolved text invalidates the remembered sample below.
            String sampleBankLabel = AppStringsKt.stringResource__WORHmo(TextKey.Companion.getBank_GNLRIZk(), composer,
                    0);
            String sampleDescription = AppStringsKt.stringResource__WORHmo(TextKey.Companion.getDescription_GNLRIZk(),
                    composer, 0);
            String sampleProject = AppStringsKt.stringResource__WORHmo(TextKey.Companion.getProject_GNLRIZk(),
                    composer, 0);
            ComposerKt.sourceInformationMarkerStart(composer, -34961583, "CC(remember):TransferScreen.kt#9igjgp");
            // invalid is true if any of the three strings differs from the previous composition.
            // The single | operators make all three changed calls run, so each string's slot is
            // updated even when an earlier string has already changed.
            boolean invalid = composer.changed(sampleBankLabel) | composer.changed(sampleDescription)
                    | composer.changed(sampleProject);
            Object cached = composer.rememberedValue();
            Object sampleItems;
            // The cached list is reused only if no string changed and a value was stored before;
            // Composer.Empty marks the case where nothing has been remembered yet.
            if (!invalid && cached != Composer.Companion.getEmpty()) {
                sampleItems = cached;
            } else {
                TransferItemResponse[] responses = new TransferItemResponse[1];
                // The from and to labels are the bank label followed by " 1" and " 2", which gives
                // two distinct account names from one resolved string.
                String fromLabel = sampleBankLabel + " 1";
                String toLabel = sampleBankLabel + " 2";
                // getNow is read only when the list is rebuilt, so the sample date stays the same
                // across recompositions until one of the strings changes.
                LocalDateTime now = DateHelperKt.getNow();
                Decimal amount = Decimal.Companion.of(12500000L);
                responses[0] = new TransferItemResponse(1L, 100L, null, fromLabel, 0L, null, null, toLabel, 0L, null,
                        "123456789", "987654321", null, null, sampleDescription, 300L, 20240217001L, now, amount,
                        sampleProject, 13172, null);
                // The one-item array becomes a mutable list that is stored in the composer and
                // reused by later runs.
                Object value = CollectionsKt.mutableListOf(responses);
                composer.updateRememberedValue(value);
                sampleItems = value;
            }
            List list = (List) sampleItems;
            ComposerKt.sourceInformationMarkerEnd(composer);
            // The list is wrapped as static PagingData and emitted once by flowOf, which lets the
            // sample reach TransferContent as the LazyPagingItems it takes as its first argument.
            Flow pagingData = FlowKt.flowOf(PagingData.Companion.from$default(PagingData.Companion, list, null, null, 6,
                    null));
            LazyPagingItems lazyPagingItems = LazyPagingItemsKt.collectAsLazyPagingItems(pagingData, null, composer, 0,
                    1);
            // The selection state holds the value 1, the same value given as the first constructor
            // argument of the sample item.
            Long[] selectedIds = new Long[1];
            selectedIds[0] = 1L;
            // Apart from the items and the selection, every argument is a null, false or zero
            // placeholder passed by position.
            TransferScreenKt.TransferContent(lazyPagingItems, SnapshotStateKt.mutableStateListOf(selectedIds), null,
                    null, null, null, false, false, false, false, false, null, null, null, null, null, null, null,
                    null, null, null, null, null, composer, 0, 0, 0, 8388604);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
