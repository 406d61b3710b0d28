package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.i18n.TextKey

/**
 * isOther and reverseSign default to false unless a spec sets them.
 */
internal data class AccountBalanceItemSpec(
    val titleRes: TextKey,
    val key: BalanceItemKey,
    val accountKey: AccountKey,
    val isOther: Boolean = false,
    val reverseSign: Boolean = false,
)
