/*
 * Label, value, icon, optional value colour and optional edit and delete actions for one operation
 * summary row.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class OperationSummaryRowItem(
    val label: String,
    val value: String,
    val icon: ImageVector,
    val valueColor: Color? = null,
    val onEdit: (() -> Unit)? = null,
    val onDelete: (() -> Unit)? = null,
)
