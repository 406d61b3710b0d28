/*
 * Lists the account review filters, one for each table column except Transactions. Each filter
 * reuses its column's title lambda and sets the input type and length limit.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType
import io.github.kormium.decimal.Decimal

enum class AccountReviewFilter(
    override val titleKey: @Composable () -> String,
    override val list: MutableList<FilterListType> = mutableListOf(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100,
    override val maxNumberValue: Decimal = Decimal.ZERO,
) : Filter {
    /**
     * Hidden, with an empty title, as the counterpart of the Order column.
     */
    OrderColumn(titleKey = { "" }, visibility = false),
    /**
     * A text filter that allows 500 characters instead of the default 100.
     */
    Account(titleKey = AccountReviewColumn.Account.titleKey, filterType = FilterFiledType.TEXT, maxLength = 500),
    TurnoverDebit(titleKey = AccountReviewColumn.TurnoverDebit.titleKey, filterType = FilterFiledType.PRICE),
    TurnoverCredit(titleKey = AccountReviewColumn.TurnoverCredit.titleKey, filterType = FilterFiledType.PRICE),
    BalanceDebit(titleKey = AccountReviewColumn.BalanceDebit.titleKey, filterType = FilterFiledType.PRICE),
    BalanceCredit(titleKey = AccountReviewColumn.BalanceCredit.titleKey, filterType = FilterFiledType.PRICE),
}
