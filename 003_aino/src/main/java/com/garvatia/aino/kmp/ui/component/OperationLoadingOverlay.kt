/*
 * Draws a half-transparent surface tint over the whole area with a wavy progress spinner in the
 * centre while loading. It also swallows all touch and pointer input so the content beneath cannot
 * be used until loading ends.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularWavyProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import com.garvatia.aino.kmp.ui.utils.rememberStroke

@Composable
internal fun OperationLoadingOverlay(
    isLoading: Boolean,
    modifier: Modifier = Modifier,
) {
    // Returning before anything is emitted removes both the tint and the input blocking once
    // loading stops.
    if (!isLoading) return

    // Read once so the spinner and its track share the primary colour, with the track drawn at 20%
    // alpha.
    val progressColor = MaterialTheme.colorScheme.primary

    Box(
        modifier = modifier
            .fillMaxSize()
            // Consume every pointer event so nothing underneath the overlay receives input.
            .pointerInput(Unit) {
                awaitPointerEventScope {
                    // The loop never exits by itself; it stops only when the pointerInput
                    // coroutine is cancelled as the overlay leaves composition.
                    while (true) {
                        // The Initial pass reaches this box before its children, so events are
                        // consumed first.
                        val event = awaitPointerEvent(PointerEventPass.Initial)
                        event.changes.forEach { change ->
                            change.consume()
                        }
                    }
                }
            }
            .background(
                MaterialTheme.colorScheme.surface.copy(alpha = 0.50f)
            ),
        contentAlignment = Alignment.Center,
    ) {
        CircularWavyProgressIndicator(
            modifier = Modifier.size(36.dp),
            color = progressColor,
            trackColor = progressColor.copy(alpha = 0.2f),
            stroke = rememberStroke(5.dp),
            trackStroke = rememberStroke(5.dp),
        )
    }
}
