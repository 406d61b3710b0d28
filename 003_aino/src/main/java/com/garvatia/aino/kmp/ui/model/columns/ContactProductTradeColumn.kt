/*
 * Defines the columns of a contact's product trade table, each with a composable title, a width
 * and two flags; the filter and sort enums reuse these titles through titleKey, so a changed label
 * shows up in all three places.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class ContactProductTradeColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true
) : TableColumn {
    /**
     * The title is a fixed "#" rather than a localized string, and this is the only column with no
     * matching sort entry.
     */
    Order(titleKey = { "#" }, width = 60),
    AccountingCode(titleKey = { stringResource(TextKey.code) }, width = 110),
    /**
     * Category and Product are the only columns that set increaseWidth, and every column keeps the
     * default print = true.
     */
    Category(titleKey = { stringResource(TextKey.group) }, width = 170, increaseWidth = true),
    Product(titleKey = { stringResource(TextKey.product) }, width = 220, increaseWidth = true),
    PurchaseAmount(titleKey = { stringResource(TextKey.purchase_count) }, width = 120),
    SaleAmount(titleKey = { stringResource(TextKey.sales_count) }, width = 120),
    PurchaseTotal(titleKey = { stringResource(TextKey.total_purchases) }, width = 150),
    SaleTotal(titleKey = { stringResource(TextKey.total_sales) }, width = 150)
}
