/*
 * Lists the filter fields for the trial balance table: the account text, one price field per
 * amount column, and a hidden ordering entry. Titles reuse TrialBalanceColumn's title lambdas, so
 * each filter label shows the same text as its column header. Transactions has no filter entry.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType
import io.github.kormium.decimal.Decimal

enum class TrialBalanceFilter(
    override val titleKey: @Composable () -> String,
    override val list: List<FilterListType> = arrayListOf(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100,
    override val maxNumberValue: Decimal = Decimal.ZERO,
) : Filter {
    /**
     * Hidden, with an empty title and the default NONE filter type.
     */
    OrderColumn({ "" }, visibility = false),
    /**
     * Free-text filter with a 500-character limit, where the other entries keep the default 100.
     */
    Account(TrialBalanceColumn.Account.titleKey, filterType = FilterFiledType.TEXT, maxLength = 500),
    /**
     * The amount filters use PRICE input and keep the defaults of maxLength 100 and maxNumberValue
     * Decimal.ZERO.
     */
    OpeningDebit(
        TrialBalanceColumn.OpeningDebit.titleKey,
        filterType = FilterFiledType.PRICE,
    ),
    OpeningCredit(
        TrialBalanceColumn.OpeningCredit.titleKey,
        filterType = FilterFiledType.PRICE,
    ),
    PriorDebit(
        TrialBalanceColumn.PriorDebit.titleKey,
        filterType = FilterFiledType.PRICE,
    ),
    PriorCredit(
        TrialBalanceColumn.PriorCredit.titleKey,
        filterType = FilterFiledType.PRICE,
    ),
    TurnoverDebit(
        TrialBalanceColumn.TurnoverDebit.titleKey,
        filterType = FilterFiledType.PRICE,
    ),
    TurnoverCredit(
        TrialBalanceColumn.TurnoverCredit.titleKey,
        filterType = FilterFiledType.PRICE,
    ),
    BalanceDebit(
        TrialBalanceColumn.BalanceDebit.titleKey,
        filterType = FilterFiledType.PRICE,
    ),
    BalanceCredit(
        TrialBalanceColumn.BalanceCredit.titleKey,
        filterType = FilterFiledType.PRICE,
    ),
    ;

    /**
     * Restates the Filter default unchanged.
     */
    override val textDigitsOnly: Boolean
        get() = super.textDigitsOnly
}
