package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import coil3.network.NetworkHeaders
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.MagnifyingGlassMinus
import com.adamglin.phosphoricons.regular.MagnifyingGlassPlus
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Renders one thumbnail per source. The caller owns the selection: a tap only reports its index,
 * and the highlight moves when the caller passes back a new selectedIndex.
 */
@Composable
private fun GalleryThumbnailStrip(
    sources: List<PreviewImageSource>,
    selectedIndex: Int,
    imageRequestHeaders: NetworkHeaders,
    state: LazyListState,
    onSelect: (Int) -> Unit,
) {
    BoxWithConstraints {
        // This size sets both the selected thumbnail and the edge padding, so the two must stay
        // equal. For a 400dp strip, each side gets (400 - 64) / 2 = 168dp. A strip narrower than
        // 64dp gets no padding.
        val selectedThumbnailSize = 64.dp
        // Pads both ends so the first and last thumbnails can scroll to the centre.
        val contentPadding = ((maxWidth - selectedThumbnailSize) / 2f).coerceAtLeast(0.dp)
        ScrollLazyRow(
            modifier = Modifier.fillMaxSize(),
            state = state,
            contentPadding = PaddingValues(horizontal = contentPadding),
            horizontalArrangement = Arrangement.spacedBy(9.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            itemsIndexed(items = sources) { index, source ->
                GalleryThumbnail(
                    source = source,
                    imageRequestHeaders = imageRequestHeaders,
                    modifier = Modifier
                        .size(if (index == selectedIndex) selectedThumbnailSize else 48.dp)
                        .clickable { onSelect(index) }
                )
            }
        }
    }
}

/**
 * The caller decides the zoom limits through canZoomOut and canZoomIn. This composable keeps no
 * zoom state.
 */
@Composable
private fun DesktopZoomControls(
    onZoomOut: () -> Unit,
    canZoomOut: Boolean,
    onZoomIn: () -> Unit,
    canZoomIn: Boolean,
    modifier: Modifier = Modifier,
) {
    Surface(modifier = modifier) {
        Row(
            modifier = Modifier.padding(3.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            IconButton(
                onClick = onZoomOut,
                enabled = canZoomOut,
            ) {
                Icon(
                    imageVector = PhosphorIcons.Regular.MagnifyingGlassMinus,
                    contentDescription = stringResource(TextKey.zoom_out),
                    tint = if (canZoomOut) Color.White else Color.White.copy(alpha = 0.28f),
                )
            }
            IconButton(
                onClick = onZoomIn,
                enabled = canZoomIn,
            ) {
                Icon(
                    imageVector = PhosphorIcons.Regular.MagnifyingGlassPlus,
                    contentDescription = stringResource(TextKey.zoom_in),
                    tint = if (canZoomIn) Color.White else Color.White.copy(alpha = 0.28f),
                )
            }
        }
    }
}
