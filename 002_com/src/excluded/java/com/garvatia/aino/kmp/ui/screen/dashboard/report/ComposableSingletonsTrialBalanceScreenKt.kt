/*
 * Supplies one stored composable that draws a duotone magnifying-glass Icon.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.MagnifyingGlass
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

internal object ComposableSingletonsTrialBalanceScreenKt {
    /**
     * Arguments are positional: the image, the localized view_transactions text as the
     * accessibility content description, a 20dp square size, and the theme's primary colour as the
     * tint.
     */
    internal val lambda425663617: @Composable () -> Unit = {
        Icon(
            PhosphorIcons.Duotone.MagnifyingGlass,
            stringResource(TextKey.view_transactions),
            Modifier.size(20.dp),
            MaterialTheme.colorScheme.primary
        )
    }
}
