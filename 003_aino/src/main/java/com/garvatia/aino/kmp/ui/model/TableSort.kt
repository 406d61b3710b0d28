/*
 * Contract pairing a sort option's composable title with its ascending and descending OrderColumn
 * values.
 */
package com.garvatia.aino.kmp.ui.model

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.OrderColumn

interface TableSort {
    val titleKey: @Composable (() -> String)
    val sortASC: OrderColumn
    val sortDESC: OrderColumn
}
