/*
 * Holds three fixed composable lambdas: two draw 22 dp duotone icons with no content description,
 * a pencil tinted with the theme's primary color and a trash can tinted with its error color,
 * while the third draws nothing.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.PencilSimple
import com.adamglin.phosphoricons.duotone.Trash

object ComposableSingletonsOperationBalanceScreenKt {
    internal val lambda1965654708: @Composable () -> Unit = { Icon(PhosphorIcons.Duotone.PencilSimple, null, Modifier.size(22.dp), tint = MaterialTheme.colorScheme.primary) }
    /**
     * The fourth positional argument of Icon is the tint, so this matches the named tint used for
     * the pencil.
     */
    internal val lambda172025647: @Composable () -> Unit = { Icon(PhosphorIcons.Duotone.Trash, null, Modifier.size(22.dp), MaterialTheme.colorScheme.error) }
    internal val lambda76239429: @Composable () -> Unit = { }
}
