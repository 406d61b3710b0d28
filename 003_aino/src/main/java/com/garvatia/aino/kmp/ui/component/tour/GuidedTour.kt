/*
 * Runs a step-by-step guided tour over Compose content using the reveal library. Elements inside a
 * GuidedTourHost mark themselves with guidedTourTarget and register a TourTarget under their step
 * key in a map shared through a composition local. When the step changes or the window is resized,
 * the host hides the old spotlight and waits for the target to be prepared and registered. It then
 * scrolls the target into view, waits for its bounds to settle, reveals it and records its
 * host-relative bounds. The overlay uses those bounds to place a GuidedTourCard, and the card's
 * buttons and the host's key handler both drive the shared GuidedTourState.
 */
package com.garvatia.aino.kmp.ui.component.tour

import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.ArrowLeft
import com.adamglin.phosphoricons.bold.ArrowRight
import com.adamglin.phosphoricons.bold.Check
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.ScrollContainer
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.PlatformBackHandler
import com.svenjacobs.reveal.Reveal
import com.svenjacobs.reveal.RevealCanvas
import com.svenjacobs.reveal.RevealOverlayArrangement
import com.svenjacobs.reveal.RevealShape
import com.svenjacobs.reveal.RevealState
import com.svenjacobs.reveal.common.inserter.RevealOverlayInserter
import com.svenjacobs.reveal.rememberRevealCanvasState
import com.svenjacobs.reveal.effect.dim.DimRevealOverlayEffect

import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.math.roundToInt

/**
 * Null outside a GuidedTourHost whose state is non-null, and guidedTourTarget does nothing there.
 * Being static, a new provided value recomposes the whole subtree, but the host remembers its
 * context per targets map, so that happens only when the state instance changes.
 */
private val LocalTourContext = staticCompositionLocalOf<TourContext?> { null }

/**
 * Marks this element as the target of the step with this key. The host registers the same
 * TourTarget object here, updates its bounds on every placement, and later looks it up while
 * waiting for the step.
 */
@Composable
fun Modifier.guidedTourTarget(key: String): Modifier {
    val context = LocalTourContext.current ?: return this
    // A new context (a new tour) or a new key gets a fresh requester, so a target never carries
    // over from an earlier tour.
    val target = remember(context, key) {
        TourTarget(requester = BringIntoViewRequester())
    }
    val primaryColor = MaterialTheme.colorScheme.primary
    // The identity check matters when two elements use the same key in turn: if the old one leaves
    // after the new one has registered, it must not remove the newcomer's entry.
    DisposableEffect(context, key) {
        context.targets[key] = target
        onDispose {
            if (context.targets[key] === target) context.targets.remove(key)
        }
    }
    // revealable is only reachable through the host's RevealScope. bringIntoViewRequester is
    // attached here so that the host's bringIntoView call scrolls this very element.
    return with(context.revealScope) {
        bringIntoViewRequester(target.requester)
            .onGloballyPositioned { coordinates ->
                // Root-space pixels, as reveal places a revealable and as the host's bounds, so
                // the overlay can place the card by comparing the two.
                target.bounds = Rect(coordinates.positionInRoot(), coordinates.size.toSize())
            }
            .revealable(
                key = key,
                shape = RevealShape.RoundRect(16.dp),
                padding = PaddingValues(all = 6.dp),
                borderStroke = BorderStroke(
                    width = 2.dp,
                    color = primaryColor,
                ),
            )
    }
}

/**
 * Shows content under the tour and reveals only the steps whose keys are in handledTargetKeys. For
 * any other step it hides its spotlight and just awaits prepareTarget for that key. With a null
 * state the content is shown without a context, so targets inside it stay unmarked.
 */
@Composable
fun GuidedTourHost(
    state: GuidedTourState?,
    steps: List<GuidedTourStep>,
    modifier: Modifier = Modifier.fillMaxSize(),
    handledTargetKeys: Set<String> = steps.mapTo(mutableSetOf()) { it.key },
    prepareTarget: suspend (String) -> Unit = {},
    content: @Composable () -> Unit,
) {
    if (state == null) {
        content()
        return
    }
    val stepKeys = steps.map { it.key }
    // Steps are read by index from state.stepIndex and by key in the overlay, so the list must
    // match the state's step count and hold no duplicate keys; otherwise require throws.
    require(
        steps.size == state.stepCount && stepKeys.distinct().size == steps.size
    )
    // At least one step must be handled here, and every handled key must name a step. The default
    // handles all of them.
    require(handledTargetKeys.isNotEmpty() && stepKeys.containsAll(handledTargetKeys))

    // The targets are tied to the state instance, so a new tour starts with empty targets; the
    // reveal state stays one per host, as Reveal keeps reading the first one it was given.
    val revealState = remember { RevealState() }
    // Snapshot-backed, so the snapshotFlow below wakes up as soon as a target registers through
    // guidedTourTarget.
    val targets = remember(state) { mutableStateMapOf<String, TourTarget>() }
    // Each revealed target's bounds within the host as they were when it was revealed: reveal keeps
    // the target's position from then, for the spotlight and for the card while it fades out.
    val revealedBounds = remember(state) { mutableStateMapOf<String, Rect>() }
    // Root-space bounds of the RevealCanvas, refreshed on each placement. They turn target bounds
    // into host-relative ones and give the overlay offset.
    var hostBounds by remember { mutableStateOf(Rect.Zero) }
    // Lets the running effect call the newest prepareTarget lambda without restarting when the
    // caller passes a new one.
    val currentPrepareTarget by rememberUpdatedState(prepareTarget)
    val focusManager = LocalFocusManager.current
    val windowInfo = LocalWindowInfo.current
    val softwareKeyboard = LocalSoftwareKeyboardController.current
    // Focused on each handled step so that Escape and the arrow keys reach the Box's preview
    // handler.
    val focusRequester = remember(state) { FocusRequester() }
    val overlay = remember {
        DimRevealOverlayEffect(
            tween(durationMillis = 180),
            Color(0xFF101828).copy(alpha = 0.64f),
            tween(durationMillis = 160),
        )
    }

    // Restarts on every step index change, which cancels an unfinished preparation of the previous
    // step, and when the window changes size, so that the step is revealed again in the new size.
    LaunchedEffect(state, state.stepIndex, windowInfo.containerSize) {
        // The index is captured at the start so that the check after the waits can tell whether
        // the tour has moved on in the meantime.
        val index = state.stepIndex
        if (!state.isActive) {
            revealState.hide()
            return@LaunchedEffect
        }
        // Safe to index while active because steps.size equals stepCount by the earlier require.
        val key = steps[index].key
        // Targets outside this host are only prepared, not revealed here.
        if (key !in handledTargetKeys) {
            revealState.hide()
            // The timeout caps the preparation, and its result is ignored, since this host reveals
            // nothing for the step.
            withTimeoutOrNull(5_000) { currentPrepareTarget(key) }
            return@LaunchedEffect
        }
        // Raises the click-blocking layer over the content until this run finishes.
        state.isPreparing = true
        // Focus is taken from any text field and the keyboard is closed before focus moves to the
        // host box, so keys go to the tour handler and not the input.
        focusManager.clearFocus(force = true)
        softwareKeyboard?.hide()
        focusRequester.requestFocus()
        // If all the stages together take longer than 5 s, this yields null and the tour is closed
        // below.
        val displayed = withTimeoutOrNull(5_000) {
            // reveal keeps the place a target had when it was revealed, so the step shown is hidden
            // first: its card is not measured against that place in a window of another size.
            revealState.hide()
            // Waits until reveal reports nothing revealed, so that the hide has taken effect
            // before the target is prepared and measured.
            snapshotFlow { revealState.currentRevealableKey }.first { it == null }
            // Runs after the old spotlight is gone and before the target is looked up, so the
            // caller's preparation can bring the target into composition.
            currentPrepareTarget(key)
            // Both conditions are needed: the target must be registered here (for its requester
            // and bounds), and reveal must know a revealable with this key before reveal(key) can
            // show it.
            val target = snapshotFlow { targets[key]?.takeIf { revealState.containsRevealable(key) } }.filterNotNull().first()
            target.requester.bringIntoView()
            // A target still moving (a sheet sliding in) is left to settle before it is revealed:
            // its bounds unchanged over three frames and 100 ms, however far apart a busy
            // machine's frames lie.
            var settledBounds = target.bounds
            var settledFrames = 0
            var settledSince = withFrameNanos { it }
            while (true) {
                val frame = withFrameNanos { it }
                if (target.bounds != settledBounds) {
                    settledBounds = target.bounds
                    settledFrames = 0
                    settledSince = frame
                } else if (++settledFrames >= 3 && frame - settledSince >= 100_000_000) break
            }
            // Checked again after the waits, because the state may have been closed or moved to
            // another step before this effect is cancelled.
            if (!state.isActive || state.stepIndex != index) {
                false
            } else {
                // Stored relative to the host and before reveal, since the overlay reads it as
                // soon as the key is revealed. Example: a target at root (40, 300) in a host at
                // root (0, 80) is stored with its top-left at (40, 220).
                revealedBounds[key] = target.bounds.translate(-hostBounds.topLeft)
                revealState.reveal(key)
                state.hasDisplayedStep = true
                true
            }
        }
        // Cleared whether the step was shown, timed out or went stale.
        state.isPreparing = false
        // A timeout (null) or a stale step (false) ends the tour instead of leaving it with no
        // visible step.
        if (displayed != true) state.close()
    }

    // Back is only intercepted while the tour is active.
    PlatformBackHandler(state.isActive) {
        state.close()
    }

    // The canvas draws the overlay above the content that Reveal hosts, within its own bounds;
    // reveal places a revealable by its position in the root, so the host's own position there is
    // taken off.
    val revealCanvasState = rememberRevealCanvasState()
    val density = LocalDensity.current
    // The offset is the host's root top-left, negated and converted to dp. Example: a host at root
    // (0, 80 px) at density 2 gives (0, −40 dp).
    RevealCanvas(
        revealCanvasState,
        Modifier.onGloballyPositioned { hostBounds = Rect(it.positionInRoot(), it.size.toSize()) },
        HostOverlayInserter(with(density) { DpOffset(-hostBounds.left.toDp(), -hostBounds.top.toDp()) }),
    ) {
    // The overlay composes a card only for keys that belong to a step, so a revealed key with no
    // step shows the spotlight without a card.
    Reveal(
        revealCanvasState = revealCanvasState,
        modifier = modifier,
        revealState = revealState,
        overlayEffect = overlay,
        overlayContent = { key ->
            val index = steps.indexOfFirst { it.key == key }
            if (index >= 0) {
                // reveal measures the card with the room on its side of the target inside this
                // host, so the card goes on the side with more room, centred on the target as far
                // as the host's width lets it.
                val bounds = revealedBounds[key] ?: Rect.Zero
                // Example: in an 800 px tall host, a target from 500 to 560 has 500 px above and
                // 240 px below, so the card goes above it.
                val isAbove = bounds.top > hostBounds.height - bounds.bottom
                // The target's centre in host pixels. The horizontal alignment centres the card on
                // it and clamps the card to the space. The maxOf keeps coerceIn's range valid when
                // the card is wider than the space. Example: a 300 px card in 360 px of space with
                // its centre at 40 gets −110, which is clamped to 0.
                val targetCenterX = bounds.center.x.roundToInt()
                // The buttons are enabled only on the card of the current step, so a card still
                // fading out after a step change cannot navigate.
                GuidedTourCard(
                    step = steps[index],
                    index = index,
                    count = steps.size,
                    canGoPrevious = state.canGoPrevious && index == state.stepIndex,
                    canContinue = state.canContinue && index == state.stepIndex,
                    onPrevious = state::previous,
                    onNext = state::next,
                    onClose = state::close,
                    modifier = Modifier
                        .align(
                            if (isAbove) RevealOverlayArrangement.Top else RevealOverlayArrangement.Bottom,
                            Alignment.Horizontal { size, space, _ ->
                                (targetCenterX - size / 2).coerceIn(0, maxOf(space - size, 0))
                            },
                            confineWidth = false,
                        )
                        .padding(horizontal = 16.dp, vertical = 12.dp)
                        .windowInsetsPadding(WindowInsets.safeDrawing)
                        .widthIn(max = 400.dp),
                )
            }
        },
    ) {
        // Remembered per targets map, which is itself per state, so the context object changes
        // only when a new tour starts. The context carries this RevealScope for revealable.
        val tourContext = remember(targets) {
            TourContext(
                revealScope = this,
                targets = targets,
            )
        }
        CompositionLocalProvider(
            LocalTourContext provides tourContext
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .onPreviewKeyEvent { event ->
                        if (event.type != KeyEventType.KeyDown || !state.isActive) return@onPreviewKeyEvent false
                        // Arrow keys always mean previous and next here, whatever the layout
                        // direction, and all three handled keys are consumed.
                        when (event.key) {
                            Key.Escape -> {
                                state.close()
                                true
                            }

                            Key.DirectionLeft -> {
                                state.previous()
                                true
                            }

                            Key.DirectionRight -> {
                                state.next()
                                true
                            }

                            else -> false
                        }
                    }
                    .focusRequester(focusRequester)
                    .focusable(enabled = state.isActive),
            ) {
                content()
                // Blocks clicks on the content while the next target is being prepared.
                if (state.isActive && state.isPreparing) {
                    // An empty clickable is placed after the content and fills the parent's size,
                    // so it sits on top and takes the pointer input.
                    Box(Modifier.matchParentSize().clickable(onClick = {}))
                }
            }
        }
    }
    }
}

/** Lays the overlay out in place, as reveal's own in-place inserter, with revealables moved by [revealableOffset]. */
private class HostOverlayInserter(override val revealableOffset: DpOffset) : RevealOverlayInserter {
    /**
     * Adds no container of its own, so the overlay is laid out in place within the RevealCanvas.
     */
    @Composable
    override fun Container(content: @Composable () -> Unit) = content()
}

/**
 * Shows one step's icon, title, scrollable description, progress text, progress dots and the
 * previous, next and close buttons. Below 240 dp of available height it switches to a compact
 * form. Its only state is the description's scroll position; navigation and the enabled flags come
 * from its caller.
 */
@Composable
fun GuidedTourCard(
    step: GuidedTourStep,
    index: Int,
    count: Int,
    canGoPrevious: Boolean,
    canContinue: Boolean,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = MaterialTheme.colorScheme
    // In right-to-left layouts the arrow icons are swapped so that "next" points in the reading
    // direction.
    val rtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val nextIcon = if (rtl) {
        PhosphorIcons.Bold.ArrowLeft
    } else {
        PhosphorIcons.Bold.ArrowRight
    }
    val previousIcon = if (rtl) {
        PhosphorIcons.Bold.ArrowRight
    } else {
        PhosphorIcons.Bold.ArrowLeft
    }
    // The last step's button shows the finish text and a check mark but still calls onNext.
    val isLastStep = index == count - 1
    // One-based for display: index 2 of 5 passes 3 and 5.
    val stepProgress = stringResource(TextKey.step_progress, index + 1, count)
    val titleLabel = stringResource(TextKey.quick_guide)
    // The pane title and polite live region let screen readers announce the card as its content
    // changes. Escape is acted on at key-up here.
    val accessibleCardModifier = modifier
        .testTag("guided-tour-card")
        .semantics {
            paneTitle = titleLabel
            liveRegion = LiveRegionMode.Polite
        }
        .onPreviewKeyEvent { event ->
            if (event.type == KeyEventType.KeyUp && event.key == Key.Escape) {
                onClose()
                true
            } else {
                false
            }
        }
    Surface(
        modifier = accessibleCardModifier,
        shape = RoundedCornerShape(24.dp),
        color = colors.surface,
        shadowElevation = 16.dp,
        border = BorderStroke(1.dp, colors.primary.copy(alpha = 0.24f)),
    ) {
        BoxWithConstraints {
            // In compact mode the title label and dots are dropped, the progress text moves into
            // the header, and the padding tightens.
            val isCompactCard = maxHeight < 240.dp
            Column {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            Brush.linearGradient(
                                colors = listOf(
                                    colors.primaryContainer,
                                    colors.surfaceContainerLow
                                )
                            )
                        )
                        .padding(
                            horizontal = if (isCompactCard) 12.dp else 20.dp,
                            vertical = if (isCompactCard) 6.dp else 16.dp
                        ),
                    horizontalArrangement = Arrangement.spacedBy(if (isCompactCard) 8.dp else 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Surface(
                        shape = RoundedCornerShape(14.dp),
                        color = colors.primary,
                    ) {
                        Icon(
                            imageVector = step.icon,
                            contentDescription = null,
                            modifier = Modifier
                                .padding(if (isCompactCard) 6.dp else 10.dp)
                                .size(if (isCompactCard) 18.dp else 24.dp),
                            tint = colors.onPrimary,
                        )
                    }
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(3.dp),
                    ) {
                        if (!isCompactCard) {
                            Text(
                                text = titleLabel,
                                style = MaterialTheme.typography.labelMedium,
                                color = colors.onPrimaryContainer,
                            )
                        }
                        Text(
                            text = step.title,
                            modifier = Modifier.semantics { heading() },
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Bold,
                            color = colors.onSurface,
                        )
                    }
                    if (isCompactCard) {
                        Text(
                            text = stepProgress,
                            style = MaterialTheme.typography.labelSmall,
                            color = colors.onPrimaryContainer,
                        )
                    }
                }
                // With weight(1f, fill = false) the description can shrink and scroll, so the
                // header and buttons stay visible when height is short, while a short text does
                // not stretch the card.
                val descriptionScrollState = rememberScrollState()
                ScrollContainer(
                    Modifier.weight(1f, fill = false),
                    descriptionScrollState
                ) {
                    Text(
                        text = step.description,
                        modifier = Modifier
                            .verticalScroll(descriptionScrollState)
                            .padding(
                                horizontal = if (isCompactCard) 12.dp else 20.dp,
                                vertical = if (isCompactCard) 4.dp else 16.dp
                            ),
                        style = MaterialTheme.typography.bodyMedium,
                        color = colors.onSurfaceVariant,
                    )
                }
                Column(
                    modifier = Modifier
                        .padding(horizontal = if (isCompactCard) 8.dp else 16.dp)
                        .padding(bottom = if (isCompactCard) 6.dp else 12.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    if (!isCompactCard) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = stepProgress,
                                style = MaterialTheme.typography.labelMedium,
                                color = colors.primary,
                            )
                            // The dots are hidden from accessibility because the progress text
                            // already states the position.
                            Row(
                                modifier = Modifier.clearAndSetSemantics {},
                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                                verticalAlignment = Alignment.Top,
                            ) {
                                // The current step's dot is drawn wider and fully opaque; the
                                // others are faded.
                                repeat(count) { dotIndex ->
                                    Box(
                                        modifier = Modifier
                                            .size(
                                                width = if (dotIndex == index) {
                                                    20.dp
                                                } else {
                                                    6.dp
                                                },
                                                height = 6.dp,
                                            )
                                            .background(
                                                color = if (dotIndex == index) {
                                                    colors.primary
                                                } else {
                                                    colors.primary.copy(alpha = 0.18f)
                                                },
                                                shape = RoundedCornerShape(8.dp),
                                            )
                                    )
                                }
                            }
                        }
                    }
                    // With at most three per row and equal weights, the buttons share one row, and
                    // they wrap once the width cannot give each its 88 dp minimum.
                    FlowRow(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        maxItemsInEachRow = 3,
                    ) {
                        FilledTonalButton(
                            onClick = onPrevious,
                            modifier = Modifier
                                .testTag("guided-tour-previous")
                                .weight(1f)
                                .widthIn(min = 88.dp)
                                .heightIn(min = 48.dp)
                                .pointerHoverIcon(PointerIcon.Hand),
                            enabled = canGoPrevious,
                            shape = RoundedCornerShape(14.dp),
                            contentPadding = PaddingValues(horizontal = 8.dp),
                        ) {
                            Icon(
                                imageVector = previousIcon,
                                contentDescription = null,
                                modifier = Modifier.size(16.dp)
                            )
                            Spacer(Modifier.width(4.dp))
                            Text(text = stringResource(TextKey.previous), maxLines = 1)
                        }
                        Button(
                            onClick = onNext,
                            modifier = Modifier
                                .testTag("guided-tour-next")
                                .weight(1f)
                                .widthIn(min = 88.dp)
                                .heightIn(min = 48.dp)
                                .pointerHoverIcon(PointerIcon.Hand),
                            enabled = canContinue,
                            shape = RoundedCornerShape(14.dp),
                            contentPadding = PaddingValues(horizontal = 8.dp),
                        ) {
                            Text(
                                stringResource(if (isLastStep) TextKey.finish else TextKey.next),
                                maxLines = 1
                            )
                            Spacer(Modifier.width(4.dp))
                            Icon(
                                imageVector = if (isLastStep) {
                                    PhosphorIcons.Bold.Check
                                } else {
                                    nextIcon
                                },
                                contentDescription = null,
                                modifier = Modifier.size(16.dp)
                            )
                        }
                        // This button has no enabled flag, so closing stays available on every
                        // card.
                        OutlinedButton(
                            onClick = onClose,
                            modifier = Modifier
                                .testTag("guided-tour-close")
                                .weight(1f)
                                .widthIn(min = 88.dp)
                                .heightIn(min = 48.dp)
                                .pointerHoverIcon(PointerIcon.Hand),
                            shape = RoundedCornerShape(14.dp),
                            contentPadding = PaddingValues(horizontal = 8.dp),
                        ) {
                            Text(stringResource(TextKey.close), maxLines = 1)
                        }
                    }
                }
            }
        }
    }
}
