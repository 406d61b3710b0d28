/*
 * Pairs a column title with the OrderColumn values used for ascending and descending sorting, as a
 * TableSort.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable

import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.model.TableSort

data class InvoiceSummaryByContactSortOption(
    override val titleKey: @Composable () -> String,
    override val sortASC: OrderColumn,
    override val sortDESC: OrderColumn
): TableSort
