/*
 * Describes the journal report's filters: for each one, its label, whether it is shown, its input
 * kind and a cap on typed length.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterListType

/**
 * Column filters of the journal report. Labels reuse the JournalReportColumn titles; OrderColumn
 * and Status are hidden and set by the screen itself.
 */
enum class JournalReportFilter(
    override val titleKey: @Composable () -> String,
    override val list: List<FilterListType> = arrayListOf(),
    override val visibility: Boolean = true,
    override val filterType: FilterFiledType = FilterFiledType.NONE,
    override val maxLength: Int = 100,
) : Filter {
    /**
     * Both hidden entries have empty titles to match their being hidden.
     */
    OrderColumn(titleKey = { "" }, visibility = false),
    Status(titleKey = { "" }, visibility = false),
    /**
     * Sharing JournalReportColumn's title lambdas keeps each label the same as its column header.
     */
    Date(JournalReportColumn.Date.titleKey, filterType = FilterFiledType.DATE),
    /**
     * Document numbers take the number input, while the amounts (Debtor and Creditor) take the
     * price input.
     */
    DocumentNumber(JournalReportColumn.DocumentNumber.titleKey, filterType = FilterFiledType.NUMBER),
    Account(JournalReportColumn.Account.titleKey, filterType = FilterFiledType.TEXT),
    Detail(JournalReportColumn.Detail.titleKey, filterType = FilterFiledType.TEXT),
    /**
     * Description alone allows 200 characters; the rest keep 100.
     */
    Description(JournalReportColumn.Description.titleKey, filterType = FilterFiledType.TEXT, maxLength = 200),
    Debtor(JournalReportColumn.Debtor.titleKey, filterType = FilterFiledType.PRICE),
    Creditor(JournalReportColumn.Creditor.titleKey, filterType = FilterFiledType.PRICE),
}
