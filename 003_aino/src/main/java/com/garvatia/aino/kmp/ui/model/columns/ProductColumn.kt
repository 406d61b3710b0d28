/*
 * Defines the columns of a product table as enum constants, each carrying a composable title, a
 * width, whether the column may grow and whether it is printed, so each constant can be used
 * wherever a TableColumn is expected.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * The title is a composable lambda, so stringResource runs only when the title is read inside
 * composition.
 */
enum class ProductColumn(
    override val titleKey: @Composable () -> String,
    override val width: Int,
    override val increaseWidth: Boolean = false,
    override val print: Boolean = true
) : TableColumn {
    /**
     * Select and Picture pass false for both flags, so they keep a fixed width and are left out of
     * printing.
     */
    Select( { "" }, 60, false, false),
    Order({ "#" }, 70),
    Picture({ stringResource(TextKey.image) }, 80, false, false),
    AccountingCode({ stringResource(TextKey.code) }, 80),
    Group({ stringResource(TextKey.group) }, 100),
    /**
     * Name and Description are the only columns with increaseWidth set to true.
     */
    Name({ stringResource(TextKey.name) }, 200, true),
    ProductCode({ stringResource(TextKey.product_code) }, 90),
    Barcode({ stringResource(TextKey.barcode) }, 90),
    MainUnit({ stringResource(TextKey.primary_unit) }, 100),
    SubUnit({ stringResource(TextKey.secondary_unit) }, 100),
    SalesPrice({ stringResource(TextKey.sales_price) }, 120),
    PurchasePrice({ stringResource(TextKey.purchase_price) }, 120),
    Amount({ stringResource(TextKey.quantity) }, 90),
    ProductType({ stringResource(TextKey.product_type) }, 80),
    Active({ stringResource(TextKey.active) }, 80),
    Description({ stringResource(TextKey.description) }, 200, true);

    /**
     * Both overrides just return the defaults inherited from TableColumn.
     */
    override val printId: Int? get() = super.printId
    override val showTitleInVertical: Boolean get() = super.showTitleInVertical
}
