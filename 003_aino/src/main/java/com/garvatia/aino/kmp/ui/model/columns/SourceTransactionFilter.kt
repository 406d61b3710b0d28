/*
 * Declares which source transaction fields can be filtered and with what input type. Titles are
 * taken from the SourceTransactionColumn header lambdas, so filter labels match the table headers.
 * Omitted parameters default to visible, type NONE and maxLength 100.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType

enum class SourceTransactionFilter(
    override val titleKey: @Composable () -> String,
    override val list: List<FilterListType> = arrayListOf(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100,
) : Filter {
    /**
     * This is a hidden placeholder with a blank title that keeps type NONE.
     */
    OrderColumn(titleKey = { "" }, visibility = false),
    DocumentNumber(
        titleKey = SourceTransactionColumn.DocumentNumber.titleKey,
        filterType = FilterFiledType.NUMBER
    ),
    /**
     * This is the only entry that raises maxLength, from the default 100 to 200.
     */
    Description(
        titleKey = SourceTransactionColumn.Description.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 200
    ),
    /**
     * Debtor, Creditor and Balance use PRICE input, while DocumentNumber and Reference use NUMBER.
     */
    Debtor(
        titleKey = SourceTransactionColumn.Debtor.titleKey,
        filterType = FilterFiledType.PRICE
    ),
    Creditor(
        titleKey = SourceTransactionColumn.Creditor.titleKey,
        filterType = FilterFiledType.PRICE
    ),
    Balance(
        titleKey = SourceTransactionColumn.Balance.titleKey,
        filterType = FilterFiledType.PRICE
    ),
    Diagnosis(
        titleKey = SourceTransactionColumn.Diagnosis.titleKey,
        filterType = FilterFiledType.TEXT,
    ),
    Reference(
        titleKey = SourceTransactionColumn.Reference.titleKey,
        filterType = FilterFiledType.NUMBER,
    )

}
