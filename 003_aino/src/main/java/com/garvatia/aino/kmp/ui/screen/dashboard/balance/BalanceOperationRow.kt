/*
 * One row holds cell text keyed by column, optional per-column bank names, search text, and a
 * modify flag that defaults to true.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import com.garvatia.aino.data.model.BankName
import com.garvatia.aino.kmp.ui.model.columns.BalanceOperationColumn

internal data class BalanceOperationRow(
    val id: Long,
    val values: Map<BalanceOperationColumn, String>,
    val bankImages: Map<BalanceOperationColumn, BankName> = emptyMap(),
    val searchName: String = "",
    val canModify: Boolean = true
)
