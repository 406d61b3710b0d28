/*
 * Bundles an owner, integer anchor bounds, a captured CompositionLocalContext and composable
 * content into one holder whose properties are all read-only.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalContext
import androidx.compose.ui.unit.IntRect

internal class HostedDropdownMenu(
    val owner: Any,
    val anchorBounds: IntRect,
    val locals: CompositionLocalContext,
    val content: @Composable () -> Unit,
)
