/*
 * Defines the product table's columns for an invoice as a TableColumn enum. Each entry has a
 * composable title lambda, a width and flags for widening and printing, where print defaults to
 * true and increaseWidth to false.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

@Suppress("unused")
enum class InvoiceProductColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true
) : TableColumn {
    /**
     * The title of the order column is the literal "#" and not a localized text key.
     */
    Order({ "#" }, 60),
    Product({ stringResource(TextKey.product) }, 220, true),
    Description({ stringResource(TextKey.details) }, 220, true),
    Unit({ stringResource(TextKey.unit) }, 110),
    Count({ stringResource(TextKey.count) }, 110),
    UnitPrice({ stringResource(TextKey.unit_amount) }, 140),
    Discount({ stringResource(TextKey.discount) }, 130),
    Tax({ stringResource(TextKey.tax) }, 130),
    TotalPrice({ stringResource(TextKey.total_amount) }, 150);
}
