package com.garvatia.aino.kmp.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Spacing steps the account transactions list lays its card, rows and header out with.
 */
object Dimen {
    object Space {
        val xs = 4.dp
        val sm = 8.dp
        val md = 12.dp
    }
}

/**
 * The brand's primary colour, for indicators drawn outside the colour scheme.
 */
val PrimaryBase: Color = colorPrimary
