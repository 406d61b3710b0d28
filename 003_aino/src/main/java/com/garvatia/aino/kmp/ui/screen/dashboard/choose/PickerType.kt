package com.garvatia.aino.kmp.ui.screen.dashboard.choose

/**
 * Names the three picker levels, Year, Month and Day, as singleton objects.
 */
sealed class PickerType {
    data object Year : PickerType()

    data object Month : PickerType()

    data object Day : PickerType()
}
