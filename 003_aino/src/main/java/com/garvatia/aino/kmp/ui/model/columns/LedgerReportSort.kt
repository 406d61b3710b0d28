/*
 * Defines the sort options for the ledger report. Each option pairs a header title with the
 * OrderColumn values for ascending and descending order.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.model.TableSort

enum class LedgerReportSort(
    override val titleKey: @Composable () -> String,
    override val sortASC: OrderColumn,
    override val sortDESC: OrderColumn,
) : TableSort {
    Date(
        titleKey = LedgerReportColumn.Date.titleKey,
        sortASC = LedgerReportOrderColumn.DATE_ASC,
        sortDESC = LedgerReportOrderColumn.DATE_DESC,
    );
}
