/*
 * Defines the report's column filters as enum entries that implement Filter. Each entry sets its
 * title supplier, its input field type, whether it is shown, and the longest input it accepts.
 * Every entry starts with its own empty option list, because the default list is built anew for
 * each constructor call.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType

/**
 * Column filters of the ledger, general ledger and account review reports. Labels reuse the
 * LedgerReportColumn titles; OrderColumn and Status are hidden and set by the screen itself.
 */
enum class LedgerReportFilter(
    override val titleKey: @Composable () -> String,
    override val list: List<FilterListType> = arrayListOf(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100,
) : Filter {
    /**
     * Both hidden entries have an empty title and keep the NONE field type, so they offer no input
     * of their own.
     */
    OrderColumn(titleKey = { "" }, visibility = false),
    Status(titleKey = { "" }, visibility = false),
    Date(LedgerReportColumn.Date.titleKey, filterType = FilterFiledType.DATE),
    DocumentNumber(LedgerReportColumn.DocumentNumber.titleKey, filterType = FilterFiledType.NUMBER),
    Account(LedgerReportColumn.Account.titleKey, filterType = FilterFiledType.TEXT),
    Detail(LedgerReportColumn.Detail.titleKey, filterType = FilterFiledType.TEXT),
    /**
     * Description is the only entry that accepts 200 characters. Every other entry keeps the
     * default of 100.
     */
    Description(LedgerReportColumn.Description.titleKey, filterType = FilterFiledType.TEXT, maxLength = 200),
    Debtor(LedgerReportColumn.Debtor.titleKey, filterType = FilterFiledType.PRICE),
    Creditor(LedgerReportColumn.Creditor.titleKey, filterType = FilterFiledType.PRICE),
    Balance(LedgerReportColumn.Balance.titleKey, filterType = FilterFiledType.PRICE),
    Diagnosis(LedgerReportColumn.Diagnosis.titleKey, filterType = FilterFiledType.TEXT),
}
