/*
 * Pairs a composable title lambda with the OrderColumn values for ascending and descending order,
 * exposed through TableSort.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.model.TableSort

data class ProductTradeSortOption(
    override val titleKey: @Composable () -> String,
    override val sortASC: OrderColumn,
    override val sortDESC: OrderColumn
) : TableSort
