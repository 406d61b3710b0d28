/*
 * Places a popup next to an anchor while keeping it inside the overlap of visibleBounds and the
 * window, inset by margin. Horizontally it tries start alignment, then end alignment; vertically
 * it tries below, then above. If neither fits, it clamps into range.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider
import kotlin.math.min

class ProductQuantityPopupPositionProvider(
  private val visibleBounds: IntRect,
  private val margin: Int,
) : PopupPositionProvider {
  override fun calculatePosition(
    anchorBounds: IntRect,
    windowSize: IntSize,
    layoutDirection: LayoutDirection,
    popupContentSize: IntSize,
  ): IntOffset {
    // A negative visible edge is clamped to 0 before the margin is added, so the popup never
    // starts off-screen.
    val minX = visibleBounds.left.coerceAtLeast(0) + margin
    val minY = visibleBounds.top.coerceAtLeast(0) + margin
    // The lower bound, coerceAtLeast, keeps the range non-empty. For example, with a visible width
    // of 400, a margin of 16 and a popup 300 wide, maxX is 84; at 500 wide it would be −116 and
    // becomes minX = 16, pinning the popup to the start.
    val maxX = (min(visibleBounds.right, windowSize.width) - margin)
      .minus(popupContentSize.width)
      .coerceAtLeast(minX)
    val maxY = (min(visibleBounds.bottom, windowSize.height) - margin)
      .minus(popupContentSize.height)
      .coerceAtLeast(minY)
    // "Start" means the anchor's left edge in LTR layouts and its right edge in RTL.
    val alignedX = if (layoutDirection == LayoutDirection.Ltr) {
      anchorBounds.left
    } else {
      anchorBounds.right - popupContentSize.width
    }
    val oppositeX = if (layoutDirection == LayoutDirection.Ltr) {
      anchorBounds.right - popupContentSize.width
    } else {
      anchorBounds.left
    }
    // Prefer start alignment, then end alignment, otherwise clamp into the visible area.
    val x = listOf(alignedX, oppositeX)
      .firstOrNull { it in minX..maxX }
      ?: alignedX.coerceIn(minX, maxX)
    val belowY = anchorBounds.bottom
    val aboveY = anchorBounds.top - popupContentSize.height
    // Example: an anchor spanning 500–540 with a popup 200 tall and maxY 584 gives belowY 540,
    // which is in range, so the popup opens below.
    val y = when {
      belowY in minY..maxY -> belowY
      aboveY in minY..maxY -> aboveY
      else -> belowY.coerceIn(minY, maxY)
    }
    return IntOffset(x, y)
  }
}
