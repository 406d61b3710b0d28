/*
 * Draws a full-width rounded header in one of four color sets and, beneath it, a fixed-column lazy
 * grid that fades and slides in or out. The caller owns both the open/closed flag and the grid
 * scroll state. A header click flips expandedState, and that one value drives both the caret
 * rotation and the grid's visibility. Because gridState lives outside, the scroll position
 * survives while the grid is hidden. The grid items come from the caller's LazyGridScope block and
 * are passed straight to ScrollLazyVerticalGrid.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.CaretDown
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme

/**
 * columnCount goes into GridCells.Fixed, so it must be at least 1. expandedState and gridState
 * must be remembered by the caller, or each recomposition would hand in fresh state.
 */
@Composable
fun ExpandableSection(
    title: String,
    type: ExpandableSectionType,
    columnCount: Int,
    sectionMaxHeight: Dp,
    expandedState: MutableState<Boolean>,
    gridState: LazyGridState,
    childUserScrollEnabled: Boolean = false,
    paddingTop: Dp = 10.dp,
    headerModifier: Modifier = Modifier,
    content: LazyGridScope.() -> Unit,
) {
    // Animates between 0 and 180 degrees, so the downward caret points up while expanded. A toggle
    // during the animation reverses from the current angle rather than jumping.
    val arrowRotation by animateFloatAsState(
        targetValue = if (expandedState.value) 180f else 0f,
        label = "sectionArrowRotation"
    )
    Column {
        // These four values are declared without initializers, so the when below must assign all
        // of them in every branch. A new ExpandableSectionType entry therefore fails to compile
        // until it gets its own branch here.
        val colorScheme: Color
        val colorBorder: Color
        val colorOnScheme: Color
        val colorIcon: Color
        // Each branch reads one palette. The container color fills the header, the plain color
        // draws its 1 dp border, and the on-container color is used for both the title and the
        // caret.
        when (type) {
            ExpandableSectionType.ONE -> {
                colorScheme =
                    LocalColorScheme.current.oliveGreenContainer
                colorBorder =
                    LocalColorScheme.current.oliveGreen
                colorOnScheme =
                    LocalColorScheme.current.onOliveGreenContainer
                colorIcon =
                    LocalColorScheme.current.onOliveGreenContainer
            }

            ExpandableSectionType.TWO -> {
                colorScheme =
                    LocalColorScheme.current.rosewoodContainer
                colorBorder =
                    LocalColorScheme.current.rosewood
                colorOnScheme =
                    LocalColorScheme.current.onRosewoodContainer
                colorIcon =
                    LocalColorScheme.current.onRosewoodContainer
            }

            ExpandableSectionType.THREE -> {
                colorScheme =
                    LocalColorScheme.current.lavenderContainer
                colorBorder =
                    LocalColorScheme.current.lavender
                colorOnScheme =
                    LocalColorScheme.current.onLavenderContainer
                colorIcon =
                    LocalColorScheme.current.onLavenderContainer
            }

            ExpandableSectionType.FOUR -> {
                colorScheme =
                    LocalColorScheme.current.goldenBrownContainer
                colorBorder =
                    LocalColorScheme.current.goldenBrown
                colorOnScheme =
                    LocalColorScheme.current.onGoldenBrownContainer
                colorIcon =
                    LocalColorScheme.current.onGoldenBrownContainer
            }
        }

        // The same shape goes to clip and to Surface, so the click ripple and the border follow
        // the same 14 dp corners.
        val shape = RoundedCornerShape(14.dp)
        // headerModifier comes first, so caller modifiers wrap outside the width, clipping and
        // click handling. clip precedes clickable to keep the ripple inside the rounded shape.
        Surface(
            modifier = headerModifier
                .fillMaxWidth()
                .clip(shape)
                .pointerHoverIcon(PointerIcon.Hand)
                .clickable { expandedState.value = !expandedState.value },
            shape = shape,
            color = colorScheme,
            border = BorderStroke(1.dp, colorBorder),
        ) {
            // SpaceBetween pins the title to the start and the caret to the end, whatever the
            // title length.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 15.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = title,
                    color = colorOnScheme,
                    style = MaterialTheme.typography.titleSmall
                )
                // The caret has a null content description, and rotate applies the animated angle
                // on each frame.
                Icon(
                    imageVector = PhosphorIcons.Bold.CaretDown,
                    contentDescription = null,
                    modifier = Modifier
                        .size(20.dp)
                        .rotate(arrowRotation),
                    tint = colorIcon
                )
            }
        }

        // On exit, the grid leaves composition once the fade and shrink finish. Re-expanding
        // rebuilds it from the caller's gridState, so the earlier scroll position returns.
        AnimatedVisibility(
            visible = expandedState.value,
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically()
        ) {
            // heightIn caps the grid at sectionMaxHeight; with 300 dp, the grid stops growing past
            // 300 dp however many items it holds. Content padding adds paddingTop (default 10 dp)
            // above and a fixed 10 dp below, and items sit 15 dp apart both ways.
            // childUserScrollEnabled defaults to false and is passed through unchanged.
            ScrollLazyVerticalGrid(
                columns = GridCells.Fixed(columnCount),
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = sectionMaxHeight),
                state = gridState,
                contentPadding = PaddingValues(
                    top = paddingTop,
                    bottom = 10.dp
                ),
                content = content,
                verticalArrangement = Arrangement.spacedBy(15.dp),
                horizontalArrangement = Arrangement.spacedBy(15.dp),
                userScrollEnabled = childUserScrollEnabled,
            )
        }
    }
}
