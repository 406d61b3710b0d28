/*
 * Describes the columns of an operation invoice's product table, each with a composable title, a
 * width, and flags for growing and printing.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * increaseWidth defaults to false and print defaults to true, so only Description is marked to
 * grow and only Actions is left out of printing.
 */
enum class OperationInvoiceProductColumn(override val titleKey: @Composable () -> String, override val width: Int, override val increaseWidth: Boolean = false, override val print: Boolean = true) : TableColumn {
    Order({ "#" }, width = 60),
    Description({ stringResource(TextKey.details) }, width = 220, increaseWidth = true),
    Unit({ stringResource(TextKey.unit) }, width = 110),
    Count({ stringResource(TextKey.count) }, width = 110),
    UnitPrice({ stringResource(TextKey.unit_amount) }, width = 140),
    Discount({ stringResource(TextKey.discount) }, width = 130),
    Tax({ stringResource(TextKey.tax) }, width = 130),
    TotalPrice({ stringResource(TextKey.total_amount) }, width = 150),
    Actions({ stringResource(TextKey.operation) }, width = 120, print = false),
}
