package com.garvatia.aino.kmp.ui.component.snackbar

import androidx.compose.runtime.Stable

/**
 * Duration for a snackbar
 */
@Stable
enum class StackedSnackbarDuration {
    Short,
    Long,
    /**
     * Constant holds no display time for Indefinite, unlike Short and Long.
     */
    Indefinite,
}
