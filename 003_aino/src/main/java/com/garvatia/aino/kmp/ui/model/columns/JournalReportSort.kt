/*
 * Offers seven of the journal report columns as sort options. Each option pairs the ascending and
 * descending JournalReportOrderColumn values that a caller chooses between. Each option reuses its
 * column's header lambda as its title, so the sort label and the column header come from the same
 * resource. Order from JournalReportColumn has no entry here, so the row-number column is not
 * offered as a sort option.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.JournalReportOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.model.TableSort

enum class JournalReportSort(
    override val titleKey: @Composable () -> String,
    override val sortASC: OrderColumn,
    override val sortDESC: OrderColumn,
) : TableSort {
    /**
     * This passes JournalReportColumn.Date's lambda itself rather than calling stringResource
     * again, so changing that column's title also changes this option's title.
     */
    Date(
        JournalReportColumn.Date.titleKey,
        JournalReportOrderColumn.DATE_ASC,
        JournalReportOrderColumn.DATE_DESC
    ),
    DocumentNumber(
        JournalReportColumn.DocumentNumber.titleKey,
        JournalReportOrderColumn.DOCUMENT_NUMBER_ASC,
        JournalReportOrderColumn.DOCUMENT_NUMBER_DESC
    ),
    Account(
        JournalReportColumn.Account.titleKey,
        JournalReportOrderColumn.ACCOUNT_ASC,
        JournalReportOrderColumn.ACCOUNT_DESC
    ),
    Detail(
        JournalReportColumn.Detail.titleKey,
        JournalReportOrderColumn.DETAIL_ASC,
        JournalReportOrderColumn.DETAIL_DESC
    ),
    Description(
        JournalReportColumn.Description.titleKey,
        JournalReportOrderColumn.DESCRIPTION_ASC,
        JournalReportOrderColumn.DESCRIPTION_DESC
    ),
    Debtor(
        JournalReportColumn.Debtor.titleKey,
        JournalReportOrderColumn.DEBTOR_ASC,
        JournalReportOrderColumn.DEBTOR_DESC
    ),
    Creditor(
        JournalReportColumn.Creditor.titleKey,
        JournalReportOrderColumn.CREDITOR_ASC,
        JournalReportOrderColumn.CREDITOR_DESC
    )
}
