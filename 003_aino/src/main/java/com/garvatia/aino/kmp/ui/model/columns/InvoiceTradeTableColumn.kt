/*
 * Describes one table column by the report field it shows, its composable title and its width.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.kmp.ui.model.TableColumn

/**
 * Unless set otherwise, a column does not increase its width and is included when printing.
 */
data class InvoiceTradeTableColumn(
    val field: InvoiceTradeReportField,
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true
) : TableColumn
