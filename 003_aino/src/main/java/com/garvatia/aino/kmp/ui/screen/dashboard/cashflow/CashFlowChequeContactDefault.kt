/*
 * Immutable value holder for a numeric id, an alias and a display name.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

data class CashFlowChequeContactDefault(
    val id: Long,
    val alias: String,
    val displayName: String,
)
