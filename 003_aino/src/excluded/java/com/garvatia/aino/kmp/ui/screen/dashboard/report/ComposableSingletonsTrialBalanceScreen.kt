/*
 * Draws the view-transactions icon, a duotone magnifying glass, at a fixed size and tinted with
 * the theme's primary color, so it changes when the color scheme changes.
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

@Composable
internal fun TrialBalanceViewTransactionsIcon() {
    val icon = PhosphorIcons.Duotone.MagnifyingGlass
    // The localized view_transactions text serves as the content description, so accessibility
    // services announce what the icon does.
    val description = stringResource(TextKey.view_transactions)
    Icon(
        imageVector = icon,
        contentDescription = description,
        modifier = Modifier.size(20.dp),
        tint = MaterialTheme.colorScheme.primary,
    )
}
