/*
 * Serializable wrapper carrying a list of BalanceRowBaseline rows as one payload.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import kotlinx.serialization.Serializable

@Serializable
internal data class BalanceRowsBaseline(
    val rows: List<BalanceRowBaseline>,
)
