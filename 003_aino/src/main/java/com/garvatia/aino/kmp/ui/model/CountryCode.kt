/*
 * Pairs a numeric id and code string with a vector icon.
 */
package com.garvatia.aino.kmp.ui.model

import androidx.compose.ui.graphics.vector.ImageVector

data class CountryCode(
    val id: Int,
    val code: String,
    val icon: ImageVector
)
