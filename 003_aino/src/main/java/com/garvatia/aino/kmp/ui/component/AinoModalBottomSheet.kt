package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarOverlay
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import kotlinx.coroutines.launch

/**
 * A wrapper around Material3 [ModalBottomSheet] with two guarantees:
 *
 * 1. **Close animation always plays.** Every close path (scrim tap, drag
 *    gesture, back press, an explicit dismiss call, or the parent flipping
 *    [visible] to `false`) goes through the same dismiss action, which hides
 *    the sheet with its slide-out animation before removing it from
 *    composition and calling [onDismissed].
 *
 * 2. **IME-aware padding.** `imePadding()` is applied to the sheet modifier,
 *    so input fields inside the sheet stay visible when the keyboard opens.
 *
 * ### Snackbar display — [LocalSnackBarHostState]
 *
 * `ModalBottomSheet` renders in its own layer above the rest of the
 * composition, so a snackbar overlay further down the tree would be hidden
 * behind it. To keep snackbars visible while the sheet is open, the
 * [StackedSnakbarHostState] from [LocalSnackBarHostState] is also drawn as a
 * [StackedSnackbarOverlay] inside the sheet content.
 *
 * ### Usage
 *
 * ```kotlin
 * // State: nullable so the sheet is conditionally present in composition.
 * var sheetValue by remember { mutableStateOf<Int?>(null) }
 *
 * sheetValue?.let { value ->
 *     AinoModalBottomSheet(
 *         visible = true,
 *         onDismissed = { sheetValue = null },
 *     ) { dismiss ->
 *         // ... your sheet body ...
 *
 *         Button(
 *             onClick = {
 *                 // `dismiss()` closes the sheet and clears it from
 *                 // composition after the slide-out animation completes.
 *                 dismiss()
 *             },
 *         ) { Text("Save") }
 *     }
 * }
 * // When the user dismisses (scrim, drag, back, or `dismiss()`), the
 * // sheet animates out and `onDismissed` clears `sheetValue` to null.
 * ```
 *
 * @param visible Whether the sheet should be shown. When it becomes `true`,
 *   the sheet is rendered. When it becomes `false`, the dismiss action is
 *   fired so the sheet animates out before [onDismissed] is called.
 * @param onDismissed Callback invoked **after** the sheet has been hidden
 *   and removed from composition. Use it to clear your own state.
 * @param modifier Modifier applied to [ModalBottomSheet]; `imePadding()`
 *   is added internally for keyboard handling.
 * @param containerColor Container color of the sheet surface.
 * @param dragHandle Drag-handle slot. Defaults to Material3's standard
 *   handle. Pass `null` to hide it.
 * @param confirmValueChange Optional veto hook for sheet state transitions.
 *   Returning `false` cancels the transition.
 * @param content Sheet body. The trailing [AinoBottomSheetDismissAction] lets you
 *   wire any button (Save / Cancel / X) to close the sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AinoModalBottomSheet(
    visible: Boolean,
    onDismissed: () -> Unit,
    modifier: Modifier = Modifier,
    containerColor: Color = BottomSheetDefaults.ContainerColor,
    dragHandle: @Composable (() -> Unit)? = { BottomSheetDefaults.DragHandle() },
    confirmValueChange: (SheetValue) -> Boolean = { true },
    content: @Composable ColumnScope.(dismiss: AinoBottomSheetDismissAction) -> Unit,
) {
    // Read in the caller's composition and passed into the sheet, so the overlay inside the sheet
    // draws from the same host state as the rest of the screen.
    val snackBarHostState = LocalSnackBarHostState.current

    // Always call the latest lambda, so a caller passing a fresh
    // `confirmValueChange` on each recomposition doesn't change the
    // lambda handed to the sheet state.
    val currentConfirmValueChange = rememberUpdatedState(confirmValueChange)
    // Keyed on the State holder, which stays the same across recompositions. The sheet state
    // therefore always receives the same lambda.
    val confirm: (SheetValue) -> Boolean = remember(currentConfirmValueChange) {
        { value -> currentConfirmValueChange.value(value) }
    }

    // Only Hidden and Expanded are listed as allowed values, so the sheet has no partially
    // expanded stop. It starts Hidden, so it animates in when mounted.
    val sheetState = rememberBottomSheetState(
        SheetValue.Hidden,
        setOf(SheetValue.Hidden, SheetValue.Expanded),
        confirm,
    )

    val scope = rememberCoroutineScope()
    val currentOnDismissed by rememberUpdatedState(onDismissed)

    // Whether the sheet is currently rendered. Independent from `visible`:
    // it stays `true` for the entire close animation and is only flipped to
    // `false` by `dismissAction` once the sheet is hidden.
    var renderSheet by remember { mutableStateOf(visible) }

    // Guards `dismissAction` against being invoked while a close is already
    // in flight, so overlapping close requests launch only one `hide()`.
    var dismissInProgress by remember { mutableStateOf(false) }

    // Closes the sheet with its animation, then unmounts it and notifies
    // the caller via `onDismissed`.
    val dismissAction = remember(sheetState, scope) {
        // Created once per sheet state and scope. It reads `dismissInProgress` and `renderSheet`
        // through state delegates, so every call sees their current values.
        AinoBottomSheetDismissAction { afterDismiss ->
            // Serialise overlapping close requests — see `dismissInProgress`.
            if (!dismissInProgress) {
                dismissInProgress = true
                scope.launch {
                    try {
                        // A drag or scrim close may already have brought the sheet to Hidden
                        // before this runs. In that case the animation is skipped and the sheet
                        // unmounts straight away.
                        if (sheetState.isVisible) {
                            sheetState.hide()
                        }
                        // If the sheet is still visible after `hide()` returns, for example
                        // because the transition did not complete, the sheet stays mounted and
                        // neither callback runs.
                        if (!sheetState.isVisible) {
                            // Unmount the sheet ONLY after the slide-out
                            // animation has finished.
                            renderSheet = false
                            // Runs before `afterDismiss`, so the caller's own state is already
                            // cleared when the per-call callback fires.
                            currentOnDismissed()
                            // An explicit caller action may supply a callback
                            // to run after the sheet is gone. Parent-driven
                            // closes (`visible = false`) pass none.
                            afterDismiss()
                        }
                    } finally {
                        // This also runs when the coroutine is cancelled, such as when the scope
                        // leaves composition, so a later close request is never locked out.
                        dismissInProgress = false
                    }
                }
            }
        }
    }

    // Mirror the `visible` parameter into `renderSheet`:
    //
    //  - When `visible` becomes `true`, flip `renderSheet = true` so the
    //    sheet mounts.
    //  - When `visible` becomes `false`, run the same animated close that
    //    an explicit `dismiss()` would. `renderSheet` stays `true` during
    //    the slide-out and only flips to `false` inside `dismissAction`.
    LaunchedEffect(visible) {
        if (visible) {
            renderSheet = true
        } else if (renderSheet && !dismissInProgress) {
            // Guard with `dismissInProgress` so a parent flipping `visible`
            // to `false` as a result of `onDismissed` doesn't start a
            // second close.
            dismissAction()
        }
    }

    // While unmounted, `sheetState` and the flags above stay remembered. Reopening reuses the same
    // state, which starts out Hidden after a completed close.
    if (!renderSheet) return

    // Keep the sheet above the software keyboard.
    val sheet = modifier.imePadding()

    // Non-explicit dismiss paths (scrim tap, drag, back press) are routed
    // through `dismissAction` so they also animate out.
    ModalBottomSheet(
        onDismissRequest = { dismissAction() },
        modifier = sheet,
        sheetState = sheetState,
        containerColor = containerColor,
        dragHandle = dragHandle,
    ) {
        // Hosts dropdown menus opened inside the sheet so they render
        // within the sheet's own layer.
        IosDropdownMenuHost(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
            ) {
                // Every recomposition passes the same remembered action, so body buttons always
                // reach the shared `dismissInProgress` guard.
                content(dismissAction)
            }

            // Draws the shared snackbar host state inside the sheet so
            // snackbars stay visible while the sheet is open.
            StackedSnackbarOverlay(hostState = snackBarHostState)
        }
    }
}
