/*
 * Pairs a printer settings group with its section type, a mutable expanded flag and a grid scroll
 * state for that drawer.
 */
package com.garvatia.aino.printing

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import com.garvatia.aino.kmp.ui.component.ExpandableSectionType

internal data class PrinterDrawer(
    val group: PrinterSettingsGroup,
    val type: ExpandableSectionType,
    val expanded: MutableState<Boolean>,
    val gridState: LazyGridState
)
