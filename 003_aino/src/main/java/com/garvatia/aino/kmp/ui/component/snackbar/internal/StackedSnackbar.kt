/*
 * Draws a stack of snackbars anchored to the bottom edge, with older entries shrinking, fading and
 * rising behind the newest one. StackedSnackbar keeps the newest maxStack entries and gives each
 * one a depth counted from the end of the list. It animates the entry's scale, alpha and bottom
 * padding toward targets derived from that depth. SnackbarStackItem runs the enter and exit
 * animations through a MutableTransitionState. An entry starts leaving only when its id appears in
 * dismissingSnackbars, and once its exit settles it calls onSnackbarDismissed once. Click handlers
 * only call onSnackbarDismissRequested, so the caller must record the direction and later drop the
 * data.
 */
package com.garvatia.aino.kmp.ui.component.snackbar.internal

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.X
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.component.snackbar.SnackbarDismissDirection
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarAnimation

/**
 * Stateless over its inputs: which snackbars exist and which are leaving both come from the
 * caller, and this function only reports requests and finished exits back through the two
 * callbacks.
 */
@Composable
internal fun StackedSnackbar(
    snackbarData: List<StackedSnackbarData>,
    maxStack: Int,
    animation: StackedSnackbarAnimation,
    dismissingSnackbars: Map<Long, SnackbarDismissDirection>,
    onSnackbarDismissRequested: (StackedSnackbarData, SnackbarDismissDirection) -> Unit,
    onSnackbarDismissed: (StackedSnackbarData) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keeps the newest entries, which sit at the end of the list: with maxStack 3 and five
    // entries, only the last three are drawn. takeLast rejects a negative count, so a negative
    // maxStack throws here once the list is non-empty.
    val visibleSnackbars = if (snackbarData.size > maxStack) {
        snackbarData.takeLast(maxStack)
    } else {
        snackbarData
    }

    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // key(snackbar.id) ties remembered state and running animations to the snackbar rather
        // than its position. When the front entry leaves or a new one arrives, the others keep
        // their own transition state instead of inheriting a neighbour's.
        visibleSnackbars.forEachIndexed { index, snackbar ->
            key(snackbar.id) {
                // Depth 0 is the last, newest entry drawn in front; each step back toward the
                // start of the list adds one.
                val depth = (visibleSnackbars.lastIndex - index).coerceAtLeast(0)
                // Each level back shrinks the card by 4.5 percent: depth 2 gives 1 - 0.09 = 0.91.
                val targetStackScale = 1f - depth * 0.045f
                // Fades 8 percent per level but never below 0.72: depth 2 gives 0.84, while depth
                // 4 would give 0.68 and is clamped to 0.72.
                val targetStackAlpha = (1f - depth * 0.08f).coerceIn(0.72f, 1f)
                // Older cards sit higher so their tops peek above the front card: depth 0 gives
                // 20dp, depth 2 gives 20 + 28 = 48dp.
                val targetBottomPadding = (20 + depth * 14).dp

                // Animated so that when the depths shift, each card glides to its new size instead
                // of jumping.
                val stackScale by animateFloatAsState(
                    targetValue = targetStackScale,
                    animationSpec = animation.scaleAnimationSpec,
                    label = "SnackbarScale",
                )
                // Uses the scale spec rather than a separate one, so fading and shrinking move in
                // step.
                val stackAlpha by animateFloatAsState(
                    targetValue = targetStackAlpha,
                    animationSpec = animation.scaleAnimationSpec,
                    label = "SnackbarAlpha",
                )
                val stackBottomPadding by animateDpAsState(
                    targetValue = targetBottomPadding,
                    animationSpec = animation.paddingAnimationSpec,
                    label = "SnackbarPadding",
                )

                SnackbarStackItem(
                    snackbar = snackbar,
                    dismissDirection = dismissingSnackbars[snackbar.id],
                    stackScale = stackScale,
                    stackAlpha = stackAlpha,
                    stackBottomPadding = stackBottomPadding,
                    animation = animation,
                    onSnackbarDismissRequested = onSnackbarDismissRequested,
                    onSnackbarDismissed = onSnackbarDismissed,
                )
            }
        }
    }
}

@Composable
private fun SnackbarStackItem(
    snackbar: StackedSnackbarData,
    dismissDirection: SnackbarDismissDirection?,
    stackScale: Float,
    stackAlpha: Float,
    stackBottomPadding: Dp,
    animation: StackedSnackbarAnimation,
    onSnackbarDismissRequested: (StackedSnackbarData, SnackbarDismissDirection) -> Unit,
    onSnackbarDismissed: (StackedSnackbarData) -> Unit,
) {
    val isDismissing = dismissDirection != null
    // Keyed on the id and started at false with target true, so AnimatedVisibility plays the enter
    // animation the first time the entry appears.
    val visibleState = remember(snackbar.id) {
        MutableTransitionState(false).apply {
            targetState = true
        }
    }
    // Guards against calling onSnackbarDismissed more than once for the same entry while the
    // effect below reruns.
    var dismissalReported by remember(snackbar.id) { mutableStateOf(false) }

    // Flips the target to hidden, which starts the exit animation. If the direction later returns
    // to null, nothing here sets the target back to true.
    LaunchedEffect(isDismissing) {
        if (isDismissing) {
            visibleState.targetState = false
        }
    }

    // Keyed on the transition fields so it reruns as the exit progresses. It reports only when the
    // transition is idle, fully hidden and aimed at hidden, that is, after the exit animation has
    // finished. A dismissal that interrupts the enter animation therefore waits until the card is
    // fully gone.
    LaunchedEffect(visibleState.currentState, visibleState.targetState, visibleState.isIdle, isDismissing) {
        if (
            isDismissing &&
            !dismissalReported &&
            visibleState.isIdle &&
            !visibleState.currentState &&
            !visibleState.targetState
        ) {
            dismissalReported = true
            onSnackbarDismissed(snackbar)
        }
    }

    // The exit spec is built during composition from dismissDirection, and the effect above hides
    // the item only after that composition. The exit therefore already matches the requested
    // direction when it starts. On entry the card fades in, rises from 72 px below and grows from
    // 94 percent scale.
    AnimatedVisibility(
        visibleState = visibleState,
        enter = fadeIn(
            animationSpec = tween(
                durationMillis = animation.fadeInDurationMillis,
                easing = LinearOutSlowInEasing,
            ),
        ) + slideInVertically(
            animationSpec = animation.enterAnimationSpec,
            initialOffsetY = { 72 },
        ) + scaleIn(
            animationSpec = animation.scaleAnimationSpec,
            initialScale = 0.94f,
        ),
        exit = when (dismissDirection) {
            // A swipe to the left sends the card a fixed 960 px off to the left, whatever its
            // width, while it fades and shrinks slightly. scaleOut uses its default spec.
            SnackbarDismissDirection.Left -> fadeOut(
                animationSpec = tween(
                    durationMillis = animation.fadeOutDurationMillis,
                    easing = FastOutLinearInEasing,
                ),
            ) + slideOutHorizontally(
                animationSpec = animation.swipeOutAnimationSpec,
                targetOffsetX = { -960 },
            ) + scaleOut(targetScale = 0.96f)

            // Mirror of the left case: the card leaves 960 px to the right.
            SnackbarDismissDirection.Right -> fadeOut(
                animationSpec = tween(
                    durationMillis = animation.fadeOutDurationMillis,
                    easing = FastOutLinearInEasing,
                ),
            ) + slideOutHorizontally(
                animationSpec = animation.swipeOutAnimationSpec,
                targetOffsetX = { 960 },
            ) + scaleOut(targetScale = 0.96f)

            else -> fadeOut(
                animationSpec = tween(
                    durationMillis = animation.fadeOutDurationMillis,
                    easing = FastOutLinearInEasing,
                ),
            ) + slideOutVertically(
                animationSpec = animation.exitAnimationSpec,
                targetOffsetY = { 120 },
            ) + scaleOut(targetScale = 0.96f)
        },
    ) {
        // Every built-in control requests a Down dismissal. For Normal entries the dismissal is
        // requested before the optional action runs, and a null action skips the call.
        when (snackbar) {
            is StackedSnackbarData.Custom -> CustomStackedSnackbarItem(
                snackbar = snackbar,
                scaleAnimation = stackScale,
                alphaAnimation = stackAlpha,
                paddingAnimation = stackBottomPadding,
                onActionClicked = {
                    onSnackbarDismissRequested(snackbar, SnackbarDismissDirection.Down)
                },
            )

            is StackedSnackbarData.Normal -> NormalStackedSnackbarItem(
                snackbar = snackbar,
                scaleAnimation = stackScale,
                alphaAnimation = stackAlpha,
                paddingAnimation = stackBottomPadding,
                onActionClicked = {
                    onSnackbarDismissRequested(snackbar, SnackbarDismissDirection.Down)
                    snackbar.action?.invoke()
                },
                onCloseClicked = {
                    onSnackbarDismissRequested(snackbar, SnackbarDismissDirection.Down)
                },
            )
        }
    }
}

/**
 * Custom entries supply their own content. Passing onActionClicked into that content lets it
 * dismiss itself with a Down exit.
 */
@Composable
private fun CustomStackedSnackbarItem(
    snackbar: StackedSnackbarData.Custom,
    scaleAnimation: Float,
    alphaAnimation: Float,
    paddingAnimation: Dp,
    onActionClicked: () -> Unit,
    modifier: Modifier = Modifier,
) {
    CardSnackbarContainer(
        scaleAnimation = scaleAnimation,
        alphaAnimation = alphaAnimation,
        paddingAnimation = paddingAnimation,
        backgroundColor = MaterialTheme.colorScheme.surfaceContainerHigh,
        borderColor = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.7f),
        modifier = modifier,
        content = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(16.dp),
                contentAlignment = androidx.compose.ui.Alignment.TopStart,
            ) {
                // Receives the dismiss callback as its parameter; the content alone decides
                // whether and when to call it.
                snackbar.content(onActionClicked)
            }
        },
    )
}

/**
 * Lays out an icon bubble, a text column and a close button in one row. All colours come from
 * snackbar.type, with lower alpha for the border, bubble and description.
 */
@Composable
private fun NormalStackedSnackbarItem(
    snackbar: StackedSnackbarData.Normal,
    scaleAnimation: Float,
    alphaAnimation: Float,
    paddingAnimation: Dp,
    onActionClicked: () -> Unit,
    onCloseClicked: () -> Unit,
    modifier: Modifier = Modifier,
) {
    CardSnackbarContainer(
        scaleAnimation = scaleAnimation,
        alphaAnimation = alphaAnimation,
        paddingAnimation = paddingAnimation,
        backgroundColor = snackbar.type.background(),
        borderColor = snackbar.type.color().copy(alpha = 0.18f),
        modifier = modifier,
        content = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A 40dp circle minus 9dp padding on each side leaves a 22dp area for the icon,
                // matching the close button's icon size.
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .background(snackbar.type.color().copy(alpha = 0.12f))
                        .padding(9.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = snackbar.type.icon(),
                        contentDescription = null,
                        tint = snackbar.type.color(),
                    )
                }

                // weight(1f) gives the text the width left between the two fixed 40dp controls.
                // Long text wraps, up to four lines per Text, instead of pushing the close button
                // off the card.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = snackbar.title,
                        color = snackbar.type.color(),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 4,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    // A null or empty description is omitted entirely, so a title-only snackbar
                    // has no blank line.
                    if (!snackbar.description.isNullOrEmpty()) {
                        Text(
                            text = snackbar.description,
                            color = snackbar.type.color().copy(alpha = 0.82f),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 4,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    // The action button appears only for a non-empty actionTitle. Clicking it
                    // dismisses the entry before running the action.
                    if (!snackbar.actionTitle.isNullOrEmpty()) {
                        // Zero horizontal content padding keeps the button label flush with the
                        // title above it.
                        TextButton(
                            onClick = onActionClicked,
                            modifier = Modifier
                                .wrapContentWidth(Alignment.Start)
                                .pointerHoverIcon(PointerIcon.Hand),
                            contentPadding = PaddingValues(start = 0.dp, top = 6.dp, end = 0.dp, bottom = 0.dp),
                        ) {
                            Text(
                                text = snackbar.actionTitle ?: "",
                                color = snackbar.type.color(),
                                style = MaterialTheme.typography.labelLarge,
                            )
                        }
                    }
                }

                // Closing only requests a Down dismissal; removal happens through the caller and
                // dismissingSnackbars.
                SquareIconButton(
                    icon = PhosphorIcons.Regular.X,
                    iconSize = 22.dp,
                    size = 40.dp,
                    tint = snackbar.type.color(),
                    onClick = onCloseClicked,
                )
            }
        },
    )
}

/**
 * Shared frame for both item kinds. The outer Box carries the stack transform from
 * StackedSnackbar, and the inner Card draws the surface, border and shadow.
 */
@Composable
private fun CardSnackbarContainer(
    scaleAnimation: Float,
    alphaAnimation: Float,
    paddingAnimation: Dp,
    backgroundColor: androidx.compose.ui.graphics.Color,
    borderColor: androidx.compose.ui.graphics.Color,
    content: @Composable () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Inset between the transformed box and the card, giving the 10dp elevation shadow room to
    // draw.
    val shadowMargin = 10.dp

    // Side padding is applied first, and the width is then capped at 520dp. The parent Box's
    // BottomCenter alignment centres the capped card on wide screens. The caller's modifier comes
    // after graphicsLayer, so it is scaled and faded along with the card.
    Box(
        modifier = Modifier
            .padding(
                start = 16.dp,
                end = 16.dp,
                bottom = paddingAnimation,
            )
            .widthIn(
                max = 520.dp,
            )
            .fillMaxWidth()
            .wrapContentHeight()
            .graphicsLayer {
                // Scaling uses the layer's default centre origin, so a card further back narrows
                // evenly from both sides.
                scaleX = scaleAnimation
                scaleY = scaleAnimation
                alpha = alphaAnimation
                // Drawing is not clipped to the layer bounds, so the card's shadow is not cut off
                // at the box edge.
                clip = false
            }
            .then(modifier),
        contentAlignment = androidx.compose.ui.Alignment.TopStart,
    ) {
        // The card fills the width left after the shadow margin on each side.
        Card(
            modifier = Modifier
                .padding(
                    horizontal = shadowMargin,
                    vertical = shadowMargin,
                )
                .fillMaxWidth(),
            shape = RoundedCornerShape(22.dp),
            colors = CardDefaults.cardColors(containerColor = backgroundColor),
            elevation = CardDefaults.cardElevation(defaultElevation = 10.dp),
            border = BorderStroke(1.dp, borderColor),
        ) {
            content()
        }
    }
}
