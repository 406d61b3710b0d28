/*
 * Draws a full-width tappable row with a title on the left, an optional value or custom content on
 * the right, and an optional description underneath. A TextButton handles the click and sets the
 * corner shape. The Column inside the button paints its own surfaceContainer background and
 * padding, so the shape passed as roundedCorner is what gives the row its visible outline. Blank
 * strings and a null valueContent each drop their part of the layout, so callers can show only
 * what they need.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.CircularWavyProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.utils.rememberStroke

/**
 * valueContent takes precedence over value; isEnable is read only to pick the value text's color,
 * and isLoading adds a small spinner before the value.
 */
@Composable
fun ItemButton(
    title: String,
    value: String = "",
    valueContent: (@Composable () -> Unit)? = null,
    description: String = "",
    isEnable: Boolean = true,
    isLoading: Boolean = false,
    roundedCorner: Dp = 0.dp,
    onClick: () -> Unit = { },
) {
    // Content padding is zero so that the Column's background and padding fill the whole button
    // area, up to the rounded shape.
    TextButton(
        onClick = { onClick() },
        modifier = Modifier.pointerHoverIcon(PointerIcon.Hand),
        shape = RoundedCornerShape(roundedCorner),
        contentPadding = PaddingValues(0.dp)
    ) {
        // heightIn gives a row with only a title at least 55.dp of height; longer descriptions
        // make it grow beyond that.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 55.dp)
                .background(MaterialTheme.colorScheme.surfaceContainer)
                .padding(start = 20.dp, top = 15.dp, end = 20.dp, bottom = 15.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) lets the title take all width the trailing items leave, which pushes
                // the spinner and value to the right edge.
                Text(
                    text = title,
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleSmall
                )

                // The 10.dp spacer follows the spinner even when no value is drawn after it.
                if (isLoading) {
                    CircularWavyProgressIndicator(
                        modifier = Modifier.size(12.dp),
                        stroke = rememberStroke(2.dp),
                        trackStroke = rememberStroke(2.dp)
                    )

                    Spacer(Modifier.width(10.dp))
                }

                // With a null valueContent and a blank value such as "   ", nothing is drawn on
                // the right.
                if (valueContent != null) {
                    valueContent()
                } else if (value.isNotBlank()) {
                    Text(
                        text = value,
                        color = if (isEnable) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }

            // A blank description also skips the 8.dp spacer, so the row keeps no empty gap below
            // the title.
            if (description.isNotBlank()) {
                Spacer(Modifier.height(8.dp))

                Text(
                    text = description,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Justify,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }
}

/**
 * Shows a title and a value with no description or spinner.
 */
@Preview
@Composable
private fun Preview() = AinoTheme {
    ItemButton(
        title = "Print Detail",
        value = "Soft (14.5mm)",
        onClick = {}
    )
}
