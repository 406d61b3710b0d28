/*
 * Layer block that draws selected thumbnails fully opaque and unselected ones at 0.68 alpha.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.ui.graphics.GraphicsLayerScope

internal class ThumbnailAlphaBlock(private val selected: Boolean) : (GraphicsLayerScope) -> Unit {

    override fun invoke(layer: GraphicsLayerScope) {
        layer.alpha = if (selected) 1f else 0.68f
    }
}
