/*
 * Pairs a title string with an ordered column list for one balance operation view.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import com.garvatia.aino.kmp.ui.model.columns.BalanceOperationColumn

internal data class BalanceOperationConfig(
    val screenTitle: String,
    val columns: List<BalanceOperationColumn>
)
