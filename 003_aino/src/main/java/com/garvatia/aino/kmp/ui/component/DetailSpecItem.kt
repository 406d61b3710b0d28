/*
 * Holds one labeled value with its icon, optional tags, an optional value color and either a click
 * handler or a list of clickable parts.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class DetailSpecItem(
    val label: String,
    val value: String,
    val icon: ImageVector,
    val tags: List<String> = emptyList(),
    val valueColor: Color? = null,
    val onValueClick: (() -> Unit)? = null,
    val valueLinks: List<DetailSpecValueLink> = emptyList(),
)
