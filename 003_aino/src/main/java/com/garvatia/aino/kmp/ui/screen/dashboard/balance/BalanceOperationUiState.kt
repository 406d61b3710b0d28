/*
 * Defaults describe an empty, unloaded, idle state with no error; loading and loaded are
 * independent flags.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

internal data class BalanceOperationUiState(
    val rows: List<BalanceOperationRow> = emptyList(),
    val isLoaded: Boolean = false,
    val isLoading: Boolean = false,
    val error: Throwable? = null
)
