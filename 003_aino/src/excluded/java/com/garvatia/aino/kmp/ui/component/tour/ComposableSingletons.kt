/*
 * Keeps one composable lambda that lays out a bold X icon at 16 dp, a 4 dp gap and a one-line
 * localized label side by side.
 */
package com.garvatia.aino.kmp.ui.component.tour

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.X
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * As a Kotlin object, it creates the lambda once, on first access, and every caller shares that
 * same instance. The icon has no content description, so the text label alone carries the button's
 * meaning for screen readers, and the RowScope receiver means it must be invoked inside a Row
 * slot.
 */
internal object `ComposableSingletons$GuidedTourKt` {
    // Content of the tour's close button: icon, spacing and label.
    val `lambda$1753017640`: @Composable (RowScope.() -> Unit) =
        {
            Icon(
                imageVector = PhosphorIcons.Bold.X,
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
            Spacer(modifier = Modifier.width(4.dp))
            Text(stringResource(TextKey.close), maxLines = 1)
        }
}
