/*
 * Declares the sortable columns of the contact transaction table, pairing a column title with its
 * ascending and descending order constants.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.ContactTransactionOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.model.TableSort

enum class ContactTransactionSort(
    override val titleKey: @Composable () -> String,
    override val sortASC: OrderColumn,
    override val sortDESC: OrderColumn
) : TableSort {
    /**
     * Date is the only sort option, and its title comes from ContactTransactionColumn.Date.
     */
    Date(
        ContactTransactionColumn.Date.titleKey,
        ContactTransactionOrderColumn.DATE_ASC,
        ContactTransactionOrderColumn.DATE_DESC
    )
}
