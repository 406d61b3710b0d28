/*
 * Immutable trial-balance view settings that default to four columns, display and level mode ALL,
 * and no chosen level.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.TrialBalanceDisplay
import com.garvatia.aino.data.model.TrialBalanceLevelMode

data class TrialBalanceSelectionState(
    val columnCount: Int = 4,
    val display: TrialBalanceDisplay = TrialBalanceDisplay.ALL,
    val levelMode: TrialBalanceLevelMode = TrialBalanceLevelMode.ALL,
    val level: Int? = null,
)
