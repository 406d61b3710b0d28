// Left out of the build (README): the frame-by-frame auto-scroll loop that DashboardWidgetBoard's drag effect held in the
// first commit. It belongs to another design of the drag state (BoardDrag with a pointer offset, a scrolling flag and a
// delta it reassigns); BoardDrag keeps pointerY and is replaced by copies, and edgeScroll in
// DashboardWidgetBoardEdgeScroll.kt does this job for it.

// LaunchedEffect(dragState.value?.id) {
        while (true) {
            // Waits for a frame, so the auto-scroll speed is tied to the frame rate.
            withFrameMillis { }
            val drag = dragState.value ?: break
            val bottom = geometry.rootY + viewportHeight
            val overscroll = when {
                // Auto-scroll starts only when the pointer leaves the viewport. The extra 16dp
                // keeps the step from shrinking to almost nothing right at the edge.
                drag.pointer.y > bottom -> drag.pointer.y - bottom + with(density) { 16.dp.toPx() }
                drag.pointer.y < geometry.rootY -> drag.pointer.y - geometry.rootY - with(density) { 16.dp.toPx() }
                else -> 0f
            }
            if (overscroll != 0f) {
                drag.scrolling = true
                // Scrolls 16% of the overscroll per frame. An overscroll of 50 px scrolls 8 px.
                val target = (scroll.value + overscroll * .16f)
                    .coerceIn(0f, scroll.maxValue.toFloat())
                scroll.scrollTo(target.roundToInt())
                drag.delta = drag.pointer + Offset(0f, scroll.value.toFloat() - drag.initialScroll)
                    .minus(drag.start)
            }
            // Runs every frame, even without scrolling, so the placement follows the pointer.
            updatePlacement()
        }
// }
