/*
 * Defines the columns of an inventory balance table as enum entries, each carrying a composable
 * title lambda, a base width and display flags read through BalanceOperationColumn. Titles are
 * resolved by stringResource only when the lambda runs during composition, so the text follows the
 * current language.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

enum class InventoryBalanceColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = false,
    override val isActions: Boolean = false,
    override val showTitleInVertical: Boolean = true,
) : BalanceOperationColumn {

    /**
     * Product is the only entry with increaseWidth set to true.
     */
    Product(
        titleKey = { stringResource(TextKey.product) },
        width = 180,
        increaseWidth = true,
    ),

    Unit(
        titleKey = { stringResource(TextKey.unit) },
        width = 120,
    ),

    Barcode(
        titleKey = { stringResource(TextKey.barcode) },
        width = 140,
    ),

    Code(
        titleKey = { stringResource(TextKey.product_code) },
        width = 140,
    ),

    Quantity(
        titleKey = { stringResource(TextKey.quantity) },
        width = 120,
    ),

    UnitPrice(
        titleKey = { stringResource(TextKey.unit_amount) },
        width = 140,
    ),

    Total(
        titleKey = { stringResource(TextKey.total_amount) },
        width = 160,
    ),

    /**
     * Actions is the only entry flagged isActions and the only one hiding its title in vertical
     * layout; no entry overrides print, so every column reports false.
     */
    Actions(
        titleKey = { stringResource(TextKey.operation) },
        width = 160,
        isActions = true,
        showTitleInVertical = false,
    )
}
