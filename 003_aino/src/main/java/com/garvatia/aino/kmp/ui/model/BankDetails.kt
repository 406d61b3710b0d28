package com.garvatia.aino.kmp.ui.model

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter

/**
 * Model data untuk menyimpan detail bank.
 */
data class BankDetails(
    val image: Painter,
    val name: String,
    val color: Color,
    val backgroundColor: Color,
    val boxBackgroundColor: Color
)
