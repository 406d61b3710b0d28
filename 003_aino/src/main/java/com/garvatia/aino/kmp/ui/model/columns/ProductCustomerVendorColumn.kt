/*
 * Defines the fixed set of columns for the product customer/vendor table. Each column has a
 * composable title, a width, and flags for widening and printing. The filter and sort enums in
 * this package reuse these title lambdas.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class ProductCustomerVendorColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true,
) : TableColumn {
    Order({ "#" }, 60),
    AccountingCode({ stringResource(TextKey.code) }, 110),
    /**
     * This is the only entry that sets increaseWidth. Every entry keeps the default print value of
     * true.
     */
    Name({ stringResource(TextKey.contact) }, 220, increaseWidth = true),
    PurchaseAmount({ stringResource(TextKey.purchase_count) }, 120),
    SaleAmount({ stringResource(TextKey.sales_count) }, 120),
    PurchaseTotal({ stringResource(TextKey.total_purchases) }, 150),
    SaleTotal({ stringResource(TextKey.total_sales) }, 150),
}
