/*
 * Defines the one sort option of the product transaction table. `Date` takes its title from
 * `ProductTransactionColumn` and maps each direction to its own `ProductTransactionOrderColumn`
 * value.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.ProductTransactionOrderColumn
import com.garvatia.aino.kmp.ui.model.TableSort

enum class ProductTransactionSort(
    override val titleKey: @Composable () -> String,
    override val sortASC: OrderColumn,
    override val sortDESC: OrderColumn
) : TableSort {
    Date(
        ProductTransactionColumn.Date.titleKey,
        ProductTransactionOrderColumn.DATE_ASC,
        ProductTransactionOrderColumn.DATE_DESC
    );
}
