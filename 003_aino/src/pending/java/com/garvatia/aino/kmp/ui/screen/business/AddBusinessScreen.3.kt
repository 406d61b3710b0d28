package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp
import com.garvatia.aino.kmp.ui.component.backgroundPatternAlpha
import com.garvatia.aino.kmp.ui.component.rememberBackgroundPatternBrush
import com.garvatia.aino.kmp.ui.model.ScreenOrientation
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.paddingBottom
import com.garvatia.aino.kmp.ui.utils.paddingEnd
import com.garvatia.aino.kmp.ui.utils.paddingStart
import com.garvatia.aino.kmp.ui.utils.paddingTop

// Dialog layout for the business form: a full-screen pattern background that
// switches between a centred landscape card and a plain portrait column,
// depending on the window size and orientation.
@Composable
private fun LayoutDialogBusiness(content: @Composable () -> Unit = {}) {
    val backgroundBrush = rememberBackgroundPatternBrush()
    val alpha = backgroundPatternAlpha()
    val maxWidth = 1200.dp
    val maxHeight = 700.dp
    // The surface colour is drawn first so the pattern brush's alpha blends over it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .background(brush = backgroundBrush, alpha = alpha),
        contentAlignment = Alignment.Center
    ) {
        if (LocalWindowSize.current.screenOrientation == ScreenOrientation.LANDSCAPE) {
            val shadowElevation = 3.dp
            // Corners are square only when the window is at most 1200x700dp in both directions.
            // Example: a 1000x650dp window gives 0dp, while 1300x650dp keeps 30dp.
            val radius = if (LocalWindowSize.current.width <= maxWidth &&
                LocalWindowSize.current.height <= maxHeight
            ) {
                0.dp
            } else {
                30.dp
            }
            // Modifier.width and height are clamped by the incoming constraints, so in a window
            // smaller than 1200x700dp the card fills that side. Shadow clips to its shape because
            // the elevation is above zero, so the background after it follows the rounded corners.
            Row(
                modifier = Modifier
                    .width(maxWidth)
                    .height(maxHeight)
                    .shadow(
                        elevation = shadowElevation,
                        shape = RoundedCornerShape(radius)
                    )
                    .background(color = MaterialTheme.colorScheme.surface),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Vertical padding applies only when the card reaches the top and bottom window
                // edges, meaning the window height is at most 700dp.
                val verticalModifier = if (LocalWindowSize.current.height <= maxHeight) {
                    Modifier
                        .paddingBottom()
                        .paddingTop()
                } else {
                    Modifier
                }
                // Horizontal padding applies only when the card reaches the side edges, meaning
                // the window width is at most 1200dp.
                val horizontalModifier = if (LocalWindowSize.current.width <= maxWidth) {
                    Modifier
                        .paddingStart()
                        .paddingEnd()
                } else {
                    Modifier
                }
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(color = MaterialTheme.colorScheme.surface)
                        .then(horizontalModifier)
                        .then(verticalModifier),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    content()
                }
            }
        } else {
            // Portrait fills the whole window, so it keeps content clear of the system bars.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(color = MaterialTheme.colorScheme.surface)
                    .systemBarsPadding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                content()
            }
        }
    }
}
