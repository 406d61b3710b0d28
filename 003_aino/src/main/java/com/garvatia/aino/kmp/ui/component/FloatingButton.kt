/*
 * Builds two Compose floating action buttons: an extended "add" button that slides in and out with
 * a scroll flag and can show a spinner, and an expandable menu whose toggle button morphs between
 * a collapsed icon and an X. Each menu item gets its colors from a tone, with `Auto` cycling
 * through an eight-color custom palette by position and unspecified colors falling back to the
 * primary container pair. The toggle button has two layers: the outer overload animates a 0-to-1
 * checked progress, and the inner one reads that progress through a lambda. Its shape, drawing and
 * layout code read the lambda, so each frame updates those phases.
 */
@file:OptIn(ExperimentalMaterial3ExpressiveApi::class)

package com.garvatia.aino.kmp.ui.component

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.material3.CircularWavyProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.FloatingActionButtonMenu
import androidx.compose.material3.FloatingActionButtonMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.ToggleFloatingActionButtonDefaults
import androidx.compose.material3.ToggleFloatingActionButtonScope
import androidx.compose.material3.animateFloatingActionButton
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Plus
import com.adamglin.phosphoricons.bold.X
import com.garvatia.aino.kmp.ui.theme.CustomColor
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.utils.rememberStroke
import kotlin.math.hypot

/**
 * Shadow elevation set in the toggle button's graphics layer; it stays the same whether the button
 * is checked or not.
 */
private val AinoToggleFabShadowElevation = 1.dp

// Disabled colors: the caller's color with its alpha set to `DisabledFabAlpha`,
// composited over the background so the result is fully opaque. The same
// function is used for both the container and the content color.
private const val DisabledFabAlpha = 0.45f

/**
 * Blends each channel as 0.45 × color + 0.55 × background. For example, white over black gives
 * about 0.45 per channel, and with an opaque background the result is opaque.
 */
private fun disabledFabColorOver(color: Color, background: Color): Color =
    color.copy(alpha = DisabledFabAlpha).compositeOver(background)

/**
 * Visibility follows `isScrollingUp` alone, and `expanded` defaults to `isEmpty`. Clicks reach
 * `onClick` only when enabled and not loading. When not loading, `icon` must be non-null because
 * it is force-unwrapped.
 */
@Composable
fun AddFloatingButton(
    modifier: Modifier = Modifier,
    text: String,
    icon: ImageVector? = PhosphorIcons.Bold.Plus,
    isScrollingUp: Boolean = false,
    isEmpty: Boolean = false,
    isLoading: Boolean = false,
    enabled: Boolean = true,
    expanded: Boolean = isEmpty,
    containerColor: Color = MaterialTheme.colorScheme.primaryContainer,
    contentColor: Color = MaterialTheme.colorScheme.onPrimaryContainer,
    onClick: () -> Unit = {},
) {
    // Enter starts two full heights below the final spot: a 56 px tall button starts 112 px down.
    // The exit slide uses the same distance in reverse.
    val transition = slideInVertically { it * 2 }

    // Disabled styling is baked into the colors passed to the button.
    val backgroundColor = MaterialTheme.colorScheme.background
    // Enabled colors pass through untouched; only the disabled state changes them.
    val effectiveContainerColor = if (enabled) containerColor else {
        disabledFabColorOver(containerColor, backgroundColor)
    }
    val effectiveContentColor = if (enabled) contentColor else {
        disabledFabColorOver(contentColor, backgroundColor)
    }

    // The button is hidden unless the caller passes `isScrollingUp = true`, because the default is
    // false.
    AnimatedVisibility(
        isScrollingUp,
        enter = transition,
        exit = slideOutVertically { it * 2 },
    ) {
        // The hand cursor is applied only when enabled; the disabled look
        // comes from the pre-composited colors above.
        val clickabilityModifier = if (enabled) {
            Modifier.pointerHoverIcon(PointerIcon.Hand)
        } else {
            Modifier
        }
        // The button still takes presses and ripples when disabled; the `onClick` guard below
        // drops them. All four elevation states are 1 dp, so pressing or hovering never changes
        // the shadow.
        ExtendedFloatingActionButton(
            modifier = modifier
                .offset(x = (-5).dp)
                .then(clickabilityModifier)
                .wrapContentSize(),
            containerColor = effectiveContainerColor,
            contentColor = effectiveContentColor,
            expanded = expanded,
            elevation = FloatingActionButtonDefaults.elevation(1.dp, 1.dp, 1.dp, 1.dp),
            onClick = {
                if (enabled && !isLoading) onClick()
            },
            text = {
                Text(
                    text = text,
                    color = effectiveContentColor,
                )
            },
            icon = {
                if (isLoading) {
                    // The 15 dp spinner replaces the icon while loading. Its track is the content
                    // color at 20% alpha, so it matches the enabled or disabled tint.
                    CircularWavyProgressIndicator(
                        modifier = Modifier.size(15.dp),
                        color = effectiveContentColor,
                        trackColor = effectiveContentColor.copy(.2f),
                        stroke = rememberStroke(2.5.dp),
                        trackStroke = rememberStroke(2.5.dp),
                    )
                } else {
                    Icon(icon!!, null, modifier = Modifier.size(24.dp), tint = effectiveContentColor)
                }
            },
        )
    }
}

/**
 * `Auto` picks a palette color by the item's position; the other tones pick fixed colors.
 * `Primary` uses the theme's primary container pair, which is not in the palette.
 */
enum class AinoFabMenuItemTone {
    Primary,
    Amber,
    OliveGreen,
    NavyBlue,
    Plum,
    Mauve,
    Rosewood,
    ForestGreen,
    GoldenBrown,
    Auto,
}

/**
 * `tone` defaults to `Auto`, so an item's color depends on its index in the menu unless a tone is
 * set.
 */
data class AinoFloatingActionButtonMenuItem(
    val text: String,
    val icon: ImageVector,
    val onClick: () -> Unit,
    val tone: AinoFabMenuItemTone = AinoFabMenuItemTone.Auto,
)

private data class AinoFabMenuItemColors(
    val containerColor: Color,
    val contentColor: Color,
)

/**
 * Returns the container and content colors for one menu item. Either color falls back to the
 * primary container pair when the custom scheme leaves it unspecified.
 */
@Composable
private fun ainoFabMenuItemColors(
    tone: AinoFabMenuItemTone,
    index: Int,
): AinoFabMenuItemColors {
    val customColors: CustomColor = LocalColorScheme.current
    val defaultContainer = MaterialTheme.colorScheme.primaryContainer
    val defaultContent = MaterialTheme.colorScheme.onPrimaryContainer

    /**
     * There are eight entries, in the same order as the named tones from `Amber` to `GoldenBrown`.
     * The list is rebuilt on every call.
     */
    val palette = listOf(
        AinoFabMenuItemColors(
            customColors.amberContainer,
            customColors.onAmberContainer
        ),
        AinoFabMenuItemColors(
            customColors.oliveGreenContainer,
            customColors.onOliveGreenContainer
        ),
        AinoFabMenuItemColors(
            customColors.navyBlueContainer,
            customColors.onNavyBlueContainer
        ),
        AinoFabMenuItemColors(
            customColors.plumContainer,
            customColors.onPlumContainer
        ),
        AinoFabMenuItemColors(
            customColors.mauveContainer,
            customColors.onMauveContainer
        ),
        AinoFabMenuItemColors(
            customColors.rosewoodContainer,
            customColors.onRosewoodContainer
        ),
        AinoFabMenuItemColors(
            customColors.forestGreenContainer,
            customColors.onForestGreenContainer
        ),
        AinoFabMenuItemColors(
            customColors.goldenBrownContainer,
            customColors.onGoldenBrownContainer
        ),
    )

    val selectedColors = when (tone) {
        // The index wraps modulo 8: index 0 gives amber, 7 gives golden brown, and 9 gives 9 % 8 =
        // 1, olive green.
        AinoFabMenuItemTone.Auto -> palette[index % palette.size]
        AinoFabMenuItemTone.Amber -> AinoFabMenuItemColors(
            customColors.amberContainer,
            customColors.onAmberContainer
        )
        AinoFabMenuItemTone.OliveGreen -> AinoFabMenuItemColors(
            customColors.oliveGreenContainer,
            customColors.onOliveGreenContainer
        )
        AinoFabMenuItemTone.NavyBlue -> AinoFabMenuItemColors(
            customColors.navyBlueContainer,
            customColors.onNavyBlueContainer
        )
        AinoFabMenuItemTone.Plum -> AinoFabMenuItemColors(
            customColors.plumContainer,
            customColors.onPlumContainer
        )
        AinoFabMenuItemTone.Mauve -> AinoFabMenuItemColors(
            customColors.mauveContainer,
            customColors.onMauveContainer
        )
        AinoFabMenuItemTone.Rosewood -> AinoFabMenuItemColors(
            customColors.rosewoodContainer,
            customColors.onRosewoodContainer
        )
        AinoFabMenuItemTone.ForestGreen -> AinoFabMenuItemColors(
            customColors.forestGreenContainer,
            customColors.onForestGreenContainer
        )
        AinoFabMenuItemTone.GoldenBrown -> AinoFabMenuItemColors(
            customColors.goldenBrownContainer,
            customColors.onGoldenBrownContainer
        )
        AinoFabMenuItemTone.Primary -> AinoFabMenuItemColors(defaultContainer, defaultContent)
    }

    /**
     * Container and content fall back on their own, so a tone with only one unspecified color
     * keeps the other one.
     */
    return AinoFabMenuItemColors(
        containerColor = selectedColors.containerColor.withFallback(defaultContainer),
        contentColor = selectedColors.contentColor.withFallback(defaultContent),
    )
}

/**
 * Only the exact `Color.Unspecified` value triggers the fallback; transparent or other colors are
 * kept.
 */
private fun Color.withFallback(fallback: Color): Color =
    if (this == Color.Unspecified) fallback else this

/**
 * The menu shows expanded only when both `expanded` and `isVisible` are true. Selecting an item
 * asks the caller to collapse it before running the item's action.
 */
@Composable
fun AinoFloatingActionButtonMenu(
    expanded: Boolean,
    isVisible: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    items: List<AinoFloatingActionButtonMenuItem>,
    modifier: Modifier = Modifier,
    collapsedIcon: ImageVector? = PhosphorIcons.Bold.Plus,
) {
    // Hiding the menu collapses it on screen without calling `onExpandedChange`. A caller's
    // `expanded = true` therefore opens the menu again once it becomes visible.
    val isExpanded = expanded && isVisible
    FloatingActionButtonMenu(
        expanded = isExpanded,
        button = {
            val fabContainerColor = MaterialTheme.colorScheme.primaryContainer
            val fabIconColor = MaterialTheme.colorScheme.onPrimaryContainer

            AinoToggleFloatingActionButton(
                modifier = Modifier
                    .offset(x = 11.dp, y = 15.dp)
                    .pointerHoverIcon(PointerIcon.Hand)
                    .wrapContentSize()
                    .animateFloatingActionButton(
                        visible = isVisible,
                        alignment = Alignment.BottomEnd,
                    ),
                containerColor = { fabContainerColor },
                checked = isExpanded,
                onCheckedChange = onExpandedChange,
            ) {
                // The icon swaps at the halfway point of the toggle animation. Because of
                // `derivedStateOf`, this block recomposes only when progress crosses 0.5, not on
                // every frame.
                val imageVector by remember {
                    derivedStateOf {
                        if (checkedProgress > 0.5f) {
                            PhosphorIcons.Bold.X
                        } else {
                            collapsedIcon
                        }
                    }
                }

                // `collapsedIcon` must be non-null, since it is force-unwrapped whenever progress
                // is at or below 0.5. `animateIcon` drives the icon's animation from the same
                // progress with a fixed color.
                Icon(
                    painter = rememberVectorPainter(imageVector!!),
                    contentDescription = null,
                    modifier = with(ToggleFloatingActionButtonDefaults) {
                        Modifier.animateIcon(
                            checkedProgress = { checkedProgress },
                            color = { fabIconColor },
                        )
                    },
                )
            }
        },
        modifier = modifier,
    ) {
        // `index` is the item's position in `items`; `Auto` tones use it to pick a palette color.
        items.forEachIndexed { index, item ->
            val colors = ainoFabMenuItemColors(item.tone, index)

            // Width is capped at 150 dp and text is one line with an ellipsis, so long labels are
            // cut off rather than widening the item.
            FloatingActionButtonMenuItem(
                modifier = Modifier
                    .padding(horizontal = 0.dp, vertical = 3.dp)
                    .height(40.dp)
                    .widthIn(max = 150.dp)
                    .pointerHoverIcon(PointerIcon.Hand),
                onClick = {
                    onExpandedChange(false)
                    item.onClick()
                },
                text = {
                    Text(
                        text = item.text,
                        color = colors.contentColor,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                },
                icon = {
                    Icon(
                        imageVector = item.icon,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = colors.contentColor,
                    )
                },
                containerColor = colors.containerColor,
                contentColor = colors.contentColor,
            )
        }
    }
}

/**
 * Animates progress toward 1 when checked and toward 0 when not, using the theme's fast spatial
 * spec. It passes the value on as a lambda, so only the inner layer reads it.
 */
@Composable
private fun AinoToggleFloatingActionButton(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    containerColor: (Float) -> Color = ToggleFloatingActionButtonDefaults.containerColor(),
    contentAlignment: Alignment = Alignment.TopEnd,
    containerSize: (Float) -> Dp = ToggleFloatingActionButtonDefaults.containerSize(),
    containerCornerRadius: (Float) -> Dp = ToggleFloatingActionButtonDefaults.containerCornerRadius(),
    content: @Composable ToggleFloatingActionButtonScope.() -> Unit,
) {
    // Reading this delegated state inside the lambda below happens wherever the lambda is called,
    // which keeps the reads in draw, layout and shape code.
    val checkedProgress by animateFloatAsState(
        targetValue = if (checked) 1f else 0f,
        animationSpec = MaterialTheme.motionScheme.fastSpatialSpec(),
    )

    AinoToggleFloatingActionButton(
        checked = checked,
        onCheckedChange = onCheckedChange,
        checkedProgress = { checkedProgress },
        modifier = modifier,
        containerColor = containerColor,
        contentAlignment = contentAlignment,
        containerSize = containerSize,
        containerCornerRadius = containerCornerRadius,
        content = content,
    )
}

/**
 * The outer box keeps the unchecked footprint. The inner box draws, clips, takes toggles and sizes
 * itself from the current `checkedProgress()`.
 */
@Composable
private fun AinoToggleFloatingActionButton(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    checkedProgress: () -> Float,
    modifier: Modifier = Modifier,
    containerColor: (Float) -> Color = ToggleFloatingActionButtonDefaults.containerColor(),
    contentAlignment: Alignment = Alignment.TopEnd,
    containerSize: (Float) -> Dp = ToggleFloatingActionButtonDefaults.containerSize(),
    containerCornerRadius: (Float) -> Dp = ToggleFloatingActionButtonDefaults.containerCornerRadius(),
    content: @Composable ToggleFloatingActionButtonScope.() -> Unit,
) {
    // This is the size at progress 0, recalculated only when the `containerSize` lambda changes.
    // The inner box may grow or shrink around it, anchored by `contentAlignment`, which is top-end
    // by default.
    val initialSize = remember(containerSize) { containerSize(0f) }
    Box(
        modifier = Modifier.size(initialSize),
        contentAlignment = contentAlignment,
    ) {
        val density = LocalDensity.current
        // Unbounded ripple radius that reaches the corners of the initial container.
        val fabRippleRadius = remember(initialSize) {
            with(density) {
                // Half the side times √2: a 56 dp container gives 28 dp × 1.414 ≈ 39.6 dp.
                val fabSizeHalf = initialSize.toPx() / 2
                hypot(fabSizeHalf, fabSizeHalf).toDp()
            }
        }
        // The outline's corner radius is read from `checkedProgress()` whenever the outline is
        // built. The shape object itself is recreated only when density, the progress lambda or
        // the radius lambda changes.
        val shape = remember(density, checkedProgress, containerCornerRadius) {
            GenericShape { size, _ ->
                val radius = with(density) { containerCornerRadius(checkedProgress()).toPx() }
                addRoundRect(
                    RoundRect(
                        rect = size.toRect(),
                        cornerRadius = CornerRadius(radius),
                    ),
                )
            }
        }

        // The modifier order matters: the layer clips and shadows, the fill is drawn behind the
        // content, toggling happens next, and the final `layout` sets the node's size.
        Box(
            modifier = modifier
                .graphicsLayer {
                    // Set together with `shape` and `clip` so the shadow and clipping follow the
                    // animated rounded outline.
                    shadowElevation = AinoToggleFabShadowElevation.toPx()
                    this.shape = shape
                    this.clip = true
                }
                .drawBehind {
                    // Uses the same radius source as the clip shape, so the fill and the clipped
                    // outline keep the same corners on every frame.
                    val radius = with(density) { containerCornerRadius(checkedProgress()).toPx() }
                    drawRoundRect(
                        color = containerColor(checkedProgress()),
                        cornerRadius = CornerRadius(radius),
                    )
                }
                .pointerHoverIcon(PointerIcon.Hand)
                .toggleable(
                    value = checked,
                    onValueChange = onCheckedChange,
                    indication = ripple(
                        radius = fabRippleRadius,
                    ),
                    interactionSource = null,
                )
                // Sizes the node to the animated container size and centers the content in it.
                .layout { measurable, constraints ->
                    val placeable = measurable.measure(constraints)
                    // Content is measured with the incoming constraints. The node then becomes a
                    // square of the animated size, and the content is centered: a 56 px node with
                    // a 24 px child places it at 16 px.
                    val sizePx = containerSize(checkedProgress()).roundToPx()

                    layout(sizePx, sizePx) {
                        placeable.place(
                            (sizePx - placeable.width) / 2,
                            (sizePx - placeable.height) / 2,
                        )
                    }
                },
            contentAlignment = Alignment.TopStart,
        ) {
            // The getter calls the lambda on each access, so content always sees the current
            // progress. The scope object is recreated only when the lambda changes.
            val scope = remember(checkedProgress) {
                object : ToggleFloatingActionButtonScope {
                    override val checkedProgress: Float
                        get() = checkedProgress()
                }
            }

            // Runs the caller's content with this scope as its receiver, so `checkedProgress`
            // inside it resolves to the getter above.
            scope.apply { content() }
        }
    }
}
