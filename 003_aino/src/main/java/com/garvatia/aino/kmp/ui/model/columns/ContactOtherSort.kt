/*
 * Declares the sortable columns of the contact table, pairing each title with the ascending and
 * descending order keys passed to the data layer.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.ContactOtherOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.model.TableSort

enum class ContactOtherSort(
    override val titleKey: @Composable () -> String,
    override val sortASC: OrderColumn,
    override val sortDESC: OrderColumn,
) : TableSort {
    /**
     * Only sortable entry; its title comes from the Date column.
     */
    Date(
        titleKey = ContactOtherColumn.Date.titleKey,
        sortASC = ContactOtherOrderColumn.DATE_ASC,
        sortDESC = ContactOtherOrderColumn.DATE_DESC
    ),
}
