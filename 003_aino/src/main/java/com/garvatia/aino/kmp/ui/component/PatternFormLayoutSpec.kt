/*
 * Bundles the sizing and display options for a pattern form layout; section sizes may be null,
 * while the container defaults to 1000 by 600 dp.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Immutable
data class PatternFormLayoutSpec(
    val edgeSectionHeight: Dp? = 300.dp,
    val contentSectionHeight: Dp? = null,
    val sideSectionWidth: Dp? = null,
    val containerWidth: Dp = 1000.dp,
    val containerHeight: Dp = 600.dp,
    val contentScrollable: Boolean = true,
    val verticalPadding: Boolean = true,
    val enablePatternBackground: Boolean = true,
)
