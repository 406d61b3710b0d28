/*
 * Lists the balance filter choices, each with a composable lambda that looks up its localized
 * title from a text key.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.FilterListType
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * The title is a lambda rather than a string, so the lookup runs only when composable code calls
 * it.
 */
enum class BalanceFilterListType(override val titleKey: @Composable () -> String = { "" }) :
    FilterListType {
    ALL({ stringResource(TextKey.all) }),
    DEBTORS({ stringResource(TextKey.debtors) }),
    CREDITORS({ stringResource(TextKey.creditors) }),
    ZERO_BALANCE({ stringResource(TextKey.zero_balance) }),
    NO_TRANSACTIONS({ stringResource(TextKey.without_transactions) }),
}
