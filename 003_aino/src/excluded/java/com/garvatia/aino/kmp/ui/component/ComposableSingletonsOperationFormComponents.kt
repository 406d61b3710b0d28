/*
 * Supplies icon-only composable lambdas for edit and delete actions, each tinted from the current
 * MaterialTheme when invoked. Neither sets a content description, so any accessible label has to
 * come from the element that hosts it.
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
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.bold.TrashSimple
import com.adamglin.phosphoricons.regular.PencilSimple

/**
 * Regular-weight pencil at 18.dp in the primary color.
 */
val pencilIconContent: @Composable () -> Unit = {
    Icon(
        imageVector = PhosphorIcons.Regular.PencilSimple,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.primary
    )
}

/**
 * Bold trash at a smaller 16.dp, tinted with the error color to mark the destructive action.
 */
val trashIconContent: @Composable () -> Unit = {
    Icon(
        imageVector = PhosphorIcons.Bold.TrashSimple,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
        tint = MaterialTheme.colorScheme.error
    )
}
