/*
 * Sealed contract; every implementation exposes an observable, nullable Long id in Compose state.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.runtime.MutableState

internal sealed interface BalanceRowSheetState {
    val id: MutableState<Long?>
}
