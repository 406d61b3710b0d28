/*
 * Describes the filter fields offered for the payment cheque list, one constant per filterable
 * value. Most constants reuse the title lambda of the matching PaymentChequeColumn entry, so a
 * filter label and its column header resolve to the same text. Each constant picks its input kind
 * through filterType, and text fields may add a length cap and a digits-only flag.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType

enum class PaymentChequeFilter(
    override val titleKey: @Composable () -> String,
    override val list: MutableList<FilterListType> = mutableListOf(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100,
    override val textDigitsOnly: Boolean = false,
) : Filter {
    /**
     * OrderColumn and Type have empty titles and visibility false, and they set no filterType, so
     * they stay at NONE.
     */
    OrderColumn(
        titleKey = { "" },
        visibility = false,
    ),
    Type(
        titleKey = { "" },
        visibility = false,
    ),
    Number(
        titleKey = PaymentChequeColumn.Number.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 50,
    ),
    /**
     * This field is capped at 26 characters and has textDigitsOnly set, the only entry that
     * restricts input to digits.
     */
    SayyadNumber(
        titleKey = PaymentChequeColumn.SayyadNumber.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 26,
        textDigitsOnly = true,
    ),
    Date(
        titleKey = PaymentChequeColumn.Date.titleKey,
        filterType = FilterFiledType.DATE,
    ),
    AmountPrice(
        titleKey = PaymentChequeColumn.AmountPrice.titleKey,
        filterType = FilterFiledType.PRICE,
    ),
    ContactName(
        titleKey = PaymentChequeColumn.ContactName.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 150,
    ),
    Bank(
        titleKey = PaymentChequeColumn.Bank.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 150,
    ),
    /**
     * Every PaymentChequeFilterListType entry is offered as an option. toMutableList gives this
     * constant a list of its own rather than the entries collection itself.
     */
    Status(
        titleKey = PaymentChequeColumn.Status.titleKey,
        list = PaymentChequeFilterListType.entries.toMutableList(),
        filterType = FilterFiledType.LIST,
    ),
    RecordDate(
        titleKey = PaymentChequeColumn.RecordDate.titleKey,
        filterType = FilterFiledType.DATE,
    ),
    /**
     * Project sets no maxLength, so it keeps the default of 100.
     */
    Project(
        titleKey = PaymentChequeColumn.Project.titleKey,
        filterType = FilterFiledType.TEXT,
    );
}
