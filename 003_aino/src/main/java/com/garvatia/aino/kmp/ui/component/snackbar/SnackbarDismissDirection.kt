package com.garvatia.aino.kmp.ui.component.snackbar

/**
 * Direction in which a snackbar is dismissed.
 */
enum class SnackbarDismissDirection {
    /**
     * Down is the only vertical direction; there is no Up.
     */
    Down,

    Left,

    Right,
}
