/*
 * Holds a composable lambda that draws the bold Phosphor check icon at 18 dp. Its tint is read
 * from MaterialTheme, so it follows whichever color scheme is active.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Check

/**
 * A null contentDescription leaves the icon unlabeled, so accessibility services treat it as
 * decorative.
 */
@Suppress("ktlint:standard:function-naming")
internal val lambda275327613: @Composable () -> Unit = {
    Icon(
        imageVector = PhosphorIcons.Bold.Check,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.onSurface,
    )
}
