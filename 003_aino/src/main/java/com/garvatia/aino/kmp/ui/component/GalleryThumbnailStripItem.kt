/*
 * Renders one entry of a lazy list of preview images. The tile springs between 54.dp and the
 * caller's selectedThumbnailSize, fades a white border in or out, and dims unselected images to
 * 70% opacity. Tapping reports the item's own index through onSelect. Selection is decided only by
 * comparing index with selectedIndex, so the caller owns the selection state.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import coil3.network.NetworkHeaders

// Content of a single indexed item in the gallery thumbnail strip.
@Composable
private fun LazyItemScope.GalleryThumbnailStripItem(
    items: List<PreviewImageSource>,
    index: Int,
    selectedIndex: Int,
    selectedThumbnailSize: Dp,
    onSelect: (Int) -> Unit,
    imageRequestHeaders: NetworkHeaders
) {
    // items[index] throws if index is out of range, so callers must pass an index within items.
    val source = items[index]
    val selected = index == selectedIndex
    // Medium bouncy damping lets the size overshoot slightly before resting at
    // selectedThumbnailSize or 54.dp.
    val itemSize by animateDpAsState(
        targetValue = if (selected) selectedThumbnailSize else 54.dp,
        animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessMediumLow),
        label = "galleryThumbnailSize"
    )
    // The border animates to transparent instead of being dropped, so it fades rather than
    // popping.
    val selectedBorderColor by animateColorAsState(
        targetValue = if (selected) Color.White else Color.Transparent,
        animationSpec = spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = Spring.StiffnessMediumLow),
        label = "galleryThumbnailBorder"
    )
    // Keyed on onSelect and index, so the click lambda is rebuilt only when either changes.
    val thumbnailClickAction = remember(onSelect, index) {
        { onSelect(index) }
    }
    // Clip comes before border and background so both stay inside the rounded corners. The 3.dp
    // padding comes last, so a 54.dp tile shows a 48.dp image.
    val thumbnailModifier = Modifier
        .size(itemSize)
        .clip(RoundedCornerShape(12.dp))
        .border(2.dp, selectedBorderColor, RoundedCornerShape(12.dp))
        .background(Color.White.copy(alpha = 0.08f))
        .clickable(onClick = thumbnailClickAction)
        .pointerHoverIcon(PointerIcon.Hand)
        .padding(3.dp)

    Box(
        modifier = thumbnailModifier,
        contentAlignment = Alignment.TopStart
    ) {
        // The 9.dp radius is the outer 12.dp minus the 3.dp padding, so the image corners follow
        // the tile's.
        val imageModifier = Modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(9.dp))
        // The layer block is remembered per selected, so the 1f versus 0.7f alpha is rebuilt only
        // when selection flips.
        GalleryThumbnail(
            source = source,
            imageRequestHeaders = imageRequestHeaders,
            modifier = imageModifier.graphicsLayer(
                remember<GraphicsLayerScope.() -> Unit>(selected) {
                    {
                        alpha = if (selected) 1f else 0.7f
                    }
                }
            )
        )
    }
}
