/*
 * Maps each sortable source transaction column to its ascending and descending order keys for
 * TableSort. Only Date is sortable, and it reuses the Date column header.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.SourceTransactionOrderColumn
import com.garvatia.aino.kmp.ui.model.TableSort

enum class SourceTransactionSort(
    override val titleKey: @Composable () -> String,
    override val sortASC: OrderColumn,
    override val sortDESC: OrderColumn
) : TableSort {
    /**
     * The arguments are positional (title, then the ascending key, then the descending key), so
     * swapping the last two reverses the sort.
     */
    Date(
        SourceTransactionColumn.Date.titleKey,
        SourceTransactionOrderColumn.DATE_ASC,
        SourceTransactionOrderColumn.DATE_DESC
    )
}
