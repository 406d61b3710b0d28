/*
 * Lists the filter fields for the contact transaction table, taking each title lambda from
 * ContactTransactionColumn so filter labels match column headings. Every entry except OrderColumn
 * sets its own FilterFiledType, and any parameter left unset falls back to the constructor
 * defaults.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType

enum class ContactTransactionFilter(
    override val titleKey: @Composable () -> String,
    override val list: List<FilterListType> = ArrayList(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100
) : Filter {
    /**
     * Hidden, with an empty title and the default FilterFiledType.NONE.
     */
    OrderColumn({ "" }, visibility = false),
    DocumentNumber(ContactTransactionColumn.DocumentNumber.titleKey, filterType = FilterFiledType.NUMBER),
    /**
     * Only Description raises maxLength above the default of 100, to 200.
     */
    Description(ContactTransactionColumn.Description.titleKey, filterType = FilterFiledType.TEXT, maxLength = 200),
    Debtor(ContactTransactionColumn.Debtor.titleKey, filterType = FilterFiledType.PRICE),
    Creditor(ContactTransactionColumn.Creditor.titleKey, filterType = FilterFiledType.PRICE),
    Balance(ContactTransactionColumn.Balance.titleKey, filterType = FilterFiledType.PRICE),
    Diagnosis(ContactTransactionColumn.Diagnosis.titleKey, filterType = FilterFiledType.TEXT),
    Reference(ContactTransactionColumn.Reference.titleKey, filterType = FilterFiledType.NUMBER)
}
