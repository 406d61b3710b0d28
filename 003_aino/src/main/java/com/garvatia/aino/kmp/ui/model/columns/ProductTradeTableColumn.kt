/*
 * Describes one product trade table column as data: the ProductTradeReportField it shows, a
 * composable title, a width, and flags that default to not widening and to printing.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.kmp.ui.model.TableColumn

data class ProductTradeTableColumn(
    val field: ProductTradeReportField,
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true,
) : TableColumn
