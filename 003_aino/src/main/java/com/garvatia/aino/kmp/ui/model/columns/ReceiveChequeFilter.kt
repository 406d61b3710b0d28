/*
 * Describes the filter inputs for the cheque table as Filter enum entries. Most entries reuse the
 * titleKey lambda of the same-named ReceiveChequeColumn, so the filter label and the column header
 * show the same text. filterType selects the kind of input, and maxLength and textDigitsOnly limit
 * what can be typed.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType

enum class ReceiveChequeFilter(
    override val titleKey: @Composable () -> String,
    override val list: MutableList<FilterListType> = mutableListOf(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100,
    override val textDigitsOnly: Boolean = false
) : Filter {
    /**
     * OrderColumn and Type are hidden, have empty titles and keep the NONE filter type. Neither
     * has a same-named column entry.
     */
    OrderColumn(titleKey = { "" }, visibility = false),
    Type(titleKey = { "" }, visibility = false),
    Number(
        titleKey = ReceiveChequeColumn.Number.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 50
    ),
    /**
     * SayyadNumber accepts at most 26 characters, and textDigitsOnly limits them to digits.
     */
    SayyadNumber(
        titleKey = ReceiveChequeColumn.SayyadNumber.titleKey,
        filterType = FilterFiledType.TEXT,
        maxLength = 26,
        textDigitsOnly = true
    ),
    Date(titleKey = ReceiveChequeColumn.Date.titleKey, filterType = FilterFiledType.DATE),
    AmountPrice(titleKey = ReceiveChequeColumn.AmountPrice.titleKey, filterType = FilterFiledType.PRICE),
    ContactName(titleKey = ReceiveChequeColumn.ContactName.titleKey, filterType = FilterFiledType.TEXT, maxLength = 150),
    Bank(titleKey = ReceiveChequeColumn.Bank.titleKey, filterType = FilterFiledType.TEXT, maxLength = 150),
    Branch(titleKey = ReceiveChequeColumn.Branch.titleKey, filterType = FilterFiledType.TEXT, maxLength = 150),
    /**
     * Status is the only LIST filter. It takes a fresh mutable copy of all
     * ReceiveChequeFilterListType entries.
     */
    Status(
        titleKey = ReceiveChequeColumn.Status.titleKey,
        list = ReceiveChequeFilterListType.entries.toMutableList(),
        filterType = FilterFiledType.LIST
    ),
    RecordDate(titleKey = ReceiveChequeColumn.RecordDate.titleKey, filterType = FilterFiledType.DATE),
    /**
     * Project is a TEXT filter that keeps the default maxLength of 100.
     */
    Project(titleKey = ReceiveChequeColumn.Project.titleKey, filterType = FilterFiledType.TEXT)
}
