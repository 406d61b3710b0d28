/*
 * Builds a full-screen form scaffold over an optional tiled, translucent pattern background, and
 * lays its slots out differently by orientation. In landscape, a bordered card holds one side
 * column on the start and, beside it, the app bar above a rounded form panel. In portrait, the
 * slots stack vertically: app bar, optional top section, form panel, optional bottom section.
 * Section sizes come from a PatternFormLayoutSpec, and the form slot goes through LayoutContent so
 * that both branches use one hoisted scroll state. The pattern brush scales a platform bitmap so
 * that each repeat spans a fixed tile size.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.ImageShader
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.garvatia.aino.kmp.ui.model.ScreenOrientation
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.paddingBottom
import com.garvatia.aino.kmp.ui.utils.paddingEnd
import com.garvatia.aino.kmp.ui.utils.paddingStart
import com.garvatia.aino.kmp.ui.utils.paddingTop
import com.garvatia.aino.platform.getBackgroundPattern

/**
 * Target edge length of one repeat of the background pattern, converted to pixels before the image
 * is scaled.
 */
private val PatternBackgroundTileSize = 60.dp

/**
 * No-op slot used as the default for required slots, and as the landscape side column's content
 * when neither top nor bottom content is given.
 */
private val EmptyPatternLayoutContent: @Composable ColumnScope.() -> Unit = {}

/**
 * Convenience overload that packs the sizing flags into a PatternFormLayoutSpec by position, so
 * the argument order must match that constructor; formContent becomes the spec overload's content
 * slot.
 */
@Composable
fun PatternFormLayout(
    topHeight: Dp? = 300.dp,
    bottomHeight: Dp? = null,
    startWidth: Dp? = null,
    width: Dp = 1000.dp,
    height: Dp = 600.dp,
    contentScrollable: Boolean = true,
    verticalPadding: Boolean = true,
    enablePatternBackground: Boolean = true,
    appBarContent: @Composable ColumnScope.() -> Unit = EmptyPatternLayoutContent,
    topContent: @Composable (ColumnScope.() -> Unit)? = null,
    formContent: @Composable ColumnScope.() -> Unit = EmptyPatternLayoutContent,
    bottomContent: @Composable (ColumnScope.() -> Unit)? = null,
) {
    PatternFormLayout(
        spec = PatternFormLayoutSpec(
            topHeight,
            bottomHeight,
            startWidth,
            width,
            height,
            contentScrollable,
            verticalPadding,
            enablePatternBackground,
        ),
        appBarContent = appBarContent,
        topContent = topContent,
        content = formContent,
        bottomContent = bottomContent,
    )
}

/**
 * Main overload, and the one that does the layout.
 */
@Composable
fun PatternFormLayout(
    spec: PatternFormLayoutSpec,
    appBarContent: @Composable ColumnScope.() -> Unit = EmptyPatternLayoutContent,
    topContent: @Composable (ColumnScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit = EmptyPatternLayoutContent,
    bottomContent: @Composable (ColumnScope.() -> Unit)? = null,
) {
    val windowSize = LocalWindowSize.current
    val isLandscape = windowSize.screenOrientation == ScreenOrientation.LANDSCAPE
    // Created above the orientation branch, so the landscape and portrait form panels read and
    // write the same scroll state.
    val scrollState = rememberScrollState()
    val patternBrush = if (spec.enablePatternBackground) {
        rememberBackgroundPatternBrush()
    } else {
        null
    }
    // Zero when the pattern is off; in that case it is never read, because the brush is null too.
    val patternAlpha = if (spec.enablePatternBackground) backgroundPatternAlpha() else 0f

    Box(
        modifier = Modifier
            .fillMaxSize()
            .then(
                if (spec.enablePatternBackground) {
                    // An opaque surface fill goes under the pattern, so the translucent tiles
                    // blend over the theme surface rather than over whatever is behind.
                    Modifier.background(MaterialTheme.colorScheme.surface)
                } else {
                    Modifier
                },
            )
            .then(
                if (spec.enablePatternBackground && patternBrush != null) {
                    Modifier.background(brush = patternBrush, alpha = patternAlpha)
                } else {
                    Modifier
                },
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The landscape branch builds one fixed-size card; the portrait branch fills the whole
        // screen.
        if (isLandscape) {
            // True when the window is no taller than the card, so the card reaches the top and
            // bottom screen edges and needs the inset padding helpers; for example, a 500dp-high
            // window with a 600dp container gives true, and a 700dp one gives false.
            val applyVerticalInsetPadding = windowSize.height <= spec.containerHeight
            val applyHorizontalInsetPadding = windowSize.width <= spec.containerWidth
            // Corners are square only when the card reaches the window on both axes, and 30dp
            // otherwise.
            val containerShape = RoundedCornerShape(if (applyHorizontalInsetPadding && applyVerticalInsetPadding) 0.dp else 30.dp)
            val topInsetModifier = if (applyVerticalInsetPadding) Modifier.paddingTop() else Modifier
            val bottomInsetModifier = if (applyVerticalInsetPadding) Modifier.paddingBottom() else Modifier
            val startInsetModifier = if (applyHorizontalInsetPadding) Modifier.paddingStart() else Modifier
            val endInsetModifier = if (applyHorizontalInsetPadding) Modifier.paddingEnd() else Modifier
            // Only one side slot is shown in landscape; when both are given, topContent wins and
            // bottomContent is not composed.
            val sideContent = topContent ?: bottomContent

            // Shadow comes before clip so it is drawn outside the clipped area; the background and
            // border then use the same shape.
            Row(
                modifier = Modifier
                    .screenContentMaxWidth(spec.containerWidth)
                    .height(spec.containerHeight)
                    .shadow(3.dp, containerShape)
                    .clip(containerShape)
                    .background(MaterialTheme.colorScheme.surface, containerShape)
                    .border(1.dp, MaterialTheme.colorScheme.surfaceContainerHighest, containerShape),
            ) {
                // Side column: its width follows sideSectionWidthModifier, and it takes the start,
                // top and bottom insets because it spans the card's full height at its start edge.
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .then(sideSectionWidthModifier(spec.sideSectionWidth))
                        .background(MaterialTheme.colorScheme.surface)
                        .then(startInsetModifier)
                        .then(topInsetModifier)
                        .then(bottomInsetModifier),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                    content = sideContent ?: EmptyPatternLayoutContent,
                )

                // Right column fills the width the side column leaves, through weight.
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // App bar row needs only end and top insets, since the side column already
                    // covers the start edge.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .then(endInsetModifier)
                            .then(topInsetModifier),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        appBarContent()
                    }
                    // Form panel takes the remaining height below the app bar, with a 60dp
                    // top-start curve, and carries the end and bottom insets.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .clip(RoundedCornerShape(topStart = 60.dp))
                            .background(MaterialTheme.colorScheme.surfaceContainer)
                            .then(endInsetModifier)
                            .then(bottomInsetModifier),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        LayoutContent(
                            scrollable = spec.contentScrollable,
                            verticalPadding = spec.verticalPadding,
                            scrollState = scrollState,
                            content = content,
                        )
                    }
                }
            }
        } else {
            // Portrait: the form panel's bottom corners and bottom inset depend on whether a
            // bottom section follows it.
            val hasBottom = bottomContent != null

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surface),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The app bar always takes the top inset here, because it is the first child at
                // the screen's top edge.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .paddingTop(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    appBarContent()
                }

                // The optional top section's height comes from edgeSectionHeight through
                // sectionHeightModifier.
                topContent?.let { contentSlot ->
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(MaterialTheme.colorScheme.surface)
                            .then(sectionHeightModifier(spec.edgeSectionHeight)),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        contentSlot()
                    }
                }

                // Bottom corners are rounded 40dp only when a bottom section sits below. Without
                // one, the panel is the last child, so it takes the bottom inset itself.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(
                            RoundedCornerShape(
                                topStart = 60.dp,
                                topEnd = 0.dp,
                                bottomStart = if (hasBottom) 40.dp else 0.dp,
                                bottomEnd = if (hasBottom) 40.dp else 0.dp,
                            ),
                        )
                        .background(MaterialTheme.colorScheme.surfaceContainer)
                        .then(
                            if (hasBottom) {
                                Modifier
                            } else {
                                Modifier.paddingBottom()
                            },
                        )
                        .then(sectionHeightModifier(spec.contentSectionHeight)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    LayoutContent(
                        scrollable = spec.contentScrollable,
                        verticalPadding = spec.verticalPadding,
                        scrollState = scrollState,
                        content = content,
                    )
                }

                // The bottom section is last in the column, so it takes the bottom inset after its
                // height modifier.
                bottomContent?.let { contentSlot ->
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(MaterialTheme.colorScheme.surface)
                            .then(sectionHeightModifier(spec.edgeSectionHeight))
                            .then(Modifier.paddingBottom()),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        contentSlot()
                    }
                }
            }
        }
    }
}

/**
 * Picks the pattern opacity from the current color scheme: 0.1 when dark, 0.07 when light.
 */
@Composable
fun backgroundPatternAlpha(): Float {
    val isDarkColorScheme = LocalColorScheme.current.isDark
    return if (isDarkColorScheme) {
        0.1f
    } else {
        0.07f
    }
}

/**
 * Converts the tile size to pixels at the current density and keys the remembered brush on the
 * bitmap and that pixel size, so a change in either rebuilds the brush.
 */
@Composable
fun rememberBackgroundPatternBrush(): ShaderBrush {
    val pattern = getBackgroundPattern()
    val density = LocalDensity.current
    val patternTileSizePx = with(density) { PatternBackgroundTileSize.toPx() }

    return remember(pattern, patternTileSizePx) {
        scaledPatternBrush(pattern, patternTileSizePx)
    }
}

// Scales the repeated image so that one tile spans tileSizePx.
private fun scaledPatternBrush(image: ImageBitmap, tileSizePx: Float): ShaderBrush {
    // Only the width sets the factor, and it is applied to both axes, so the tile keeps the
    // image's aspect ratio. For example, a 120px-wide image with a 180px tile (60dp at density 3)
    // gives scale 1.5.
    val imageWidth = image.width.toFloat()
    // A zero-width image falls back to scale 1 instead of dividing by zero.
    val scale = if (imageWidth > 0f) tileSizePx / imageWidth else 1f

    return ShaderBrush(
        shader = ImageShader(
            image = image,
            tileModeX = TileMode.Repeated,
            tileModeY = TileMode.Repeated,
        ),
    ).apply {
        // The uniform scale matrix is set as the brush transform, so the repeated shader is drawn
        // at the scaled tile size.
        this.transform = Matrix().apply {
            scale(scale, scale)
        }
    }
}

/**
 * Wraps the form slot in a ScrollColumn that fills the width, centers its children, and scrolls
 * only when scrollable is true, always with the shared scroll state.
 */
@Composable
private fun ColumnScope.LayoutContent(
    scrollable: Boolean,
    verticalPadding: Boolean,
    scrollState: ScrollState,
    content: @Composable (ColumnScope.() -> Unit),
) {
    // verticalPadding adds just a 20dp top gap; no bottom padding is applied.
    ScrollColumn(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (verticalPadding) Modifier.padding(top = 20.dp) else Modifier),
        state = scrollState,
        enable = scrollable,
        horizontalAlignment = Alignment.CenterHorizontally,
        content = content,
    )
}

/**
 * Maps an optional height to a modifier: null shares the leftover column height by weight 1, a
 * positive value gives that fixed height, and zero or negative wraps the content.
 */
private fun ColumnScope.sectionHeightModifier(height: Dp?): Modifier = when {
    height == null -> Modifier.weight(1f)
    height > 0.dp -> Modifier.height(height)
    else -> Modifier.wrapContentHeight()
}

/**
 * Same rule for widths inside the landscape Row: null takes weight 1, a positive value is fixed,
 * and zero or negative wraps.
 */
private fun RowScope.sideSectionWidthModifier(width: Dp?): Modifier = when {
    width == null -> Modifier.weight(1f)
    width > 0.dp -> Modifier.width(width)
    else -> Modifier.wrapContentWidth()
}

/**
 * Preview passes empty top and bottom slots; in the landscape branch only the top slot is
 * composed.
 */
@Preview(widthDp = 1200)
@Composable
private fun Preview() {
    AinoTheme {
        PatternFormLayout(
            topContent = {},
            formContent = {
            },
            bottomContent = {},
        )
    }
}
