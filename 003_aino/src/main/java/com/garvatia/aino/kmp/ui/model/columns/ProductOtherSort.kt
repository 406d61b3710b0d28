/*
 * Lists the sort options for the same table. Date is the only option: it reuses the Date column's
 * label and pairs it with the ascending and descending values from ProductOtherOrderColumn.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.ProductOtherOrderColumn
import com.garvatia.aino.kmp.ui.model.TableSort

enum class ProductOtherSort(
    override val titleKey: @Composable () -> String,
    override val sortASC: OrderColumn,
    override val sortDESC: OrderColumn
) : TableSort {
    Date(
        ProductOtherColumn.Date.titleKey,
        ProductOtherOrderColumn.DATE_ASC,
        ProductOtherOrderColumn.DATE_DESC
    )
}
