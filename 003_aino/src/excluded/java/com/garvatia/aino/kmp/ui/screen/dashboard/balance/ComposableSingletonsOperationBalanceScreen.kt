/*
 * Defines reusable composable lambdas: an empty one and two 22 dp duotone icons, a pencil tinted
 * with the theme's primary color and a trash can tinted with its error color.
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

/**
 * Renders nothing, for a composable slot that must be supplied but stays empty.
 */
internal val emptyLambda = @Composable {}

internal val pencilIconLambda =
    @Composable {
        // A null contentDescription means accessibility services skip this icon as decorative.
        Icon(
            imageVector = PhosphorIcons.Duotone.PencilSimple,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }

internal val trashIconLambda =
    @Composable {
        Icon(
            imageVector = PhosphorIcons.Duotone.Trash,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = MaterialTheme.colorScheme.error
        )
    }
