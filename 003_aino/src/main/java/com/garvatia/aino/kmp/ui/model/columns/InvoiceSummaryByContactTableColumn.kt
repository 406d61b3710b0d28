/*
 * Binds an InvoiceSummaryByContactField to the TableColumn contract: a title resolved inside
 * composition, plus a width.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.kmp.ui.model.TableColumn

/**
 * Defaults leave increaseWidth off and print on.
 */
data class InvoiceSummaryByContactTableColumn(
    val field: InvoiceSummaryByContactField,
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true,
) : TableColumn
