/*
 * Account key filter choices, each holding a list of integer type codes; every title defaults to
 * an empty string.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.kmp.ui.model.FilterListType

enum class AccountKeyFilterListType(
    override val titleKey: @Composable () -> String = { "" },
    val types: List<Int>
) : FilterListType {
    // ALL has no codes, while OTHER holds six codes and FISCAL_YEAR three, and both overlap with
    // ASSET and LIABILITY.
    ALL(types = emptyList()),
    ASSET(types = listOf(1)),
    LIABILITY(types = listOf(2)),
    REVENUE(types = listOf(6)),
    EXPENSE(types = listOf(7)),
    OTHER(types = listOf(1, 2, 3, 6, 7, 8)),
    FISCAL_YEAR(types = listOf(1,2,3))
}
