/*
 * Works out a text field's minimum height from theme typography and Material text-field padding,
 * and wraps content in a modified motion scheme. fieldMinHeight adds one bodyLarge line, an
 * optional bodySmall label line and the vertical padding, all in whole pixels, and never returns
 * less than the given minimum. StableFieldMotion re-provides the current theme with one animation
 * spec swapped.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MotionScheme
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.ceil

@Composable
fun fieldMinHeight(hasLabel: Boolean, minimumHeight: Dp = 58.dp): Dp {
    val textStyle = MaterialTheme.typography.bodyLarge
    val padding = if (hasLabel) {
        TextFieldDefaults.contentPaddingWithLabel()
    } else {
        TextFieldDefaults.contentPaddingWithoutLabel()
    }
    val density = LocalDensity.current
    // The line height is rounded up to whole pixels; at 2.625 pixels per sp, a 20sp line is 52.5px
    // and counts as 53px.
    val lineHeight = ceil(with(density) { textStyle.lineHeight.toPx() })
    val labelHeight = if (hasLabel) {
        ceil(with(density) { MaterialTheme.typography.bodySmall.lineHeight.toPx() })
    } else {
        0f
    }
    val paddingHeight = with(density) {
        (padding.calculateTopPadding() + padding.calculateBottomPadding()).roundToPx()
    }
    // All three parts are whole pixels here, so the Dp result converts back without a fraction.
    val contentHeight = with(density) { (lineHeight + labelHeight + paddingHeight).toDp() }
    // If the content needs less, for example 50dp, the 58dp default floor is returned instead.
    return maxOf(minimumHeight, contentHeight)
}

@Composable
fun StableFieldMotion(content: @Composable () -> Unit) {
    val base = MaterialTheme.motionScheme
    val motionScheme = remember(base) {
        // Delegation keeps every other spec from the theme. remember keyed on base rebuilds the
        // wrapper only when the theme's scheme changes.
        object : MotionScheme by base {
            // Fast spatial motion uses the fast effects spec instead of a spatial one
            override fun <T> fastSpatialSpec(): FiniteAnimationSpec<T> = base.fastEffectsSpec()
        }
    }
    MaterialTheme(motionScheme = motionScheme, content = content)
}
