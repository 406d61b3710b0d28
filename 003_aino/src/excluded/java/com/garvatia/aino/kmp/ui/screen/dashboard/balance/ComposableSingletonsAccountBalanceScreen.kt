/*
 * Stores a composable lambda rendering BalanceContent from the default balance state, with both
 * flags false and no-op callbacks.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.runtime.Composable

internal val accountBalanceLambda =
    @Composable {
        BalanceContent(
            defaultBalanceState(),
            false,
            false,
            {},
            { _: BalanceItemKey -> },
        )
    }
