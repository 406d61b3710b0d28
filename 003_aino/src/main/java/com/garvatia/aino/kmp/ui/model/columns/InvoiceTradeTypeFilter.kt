/*
 * Lists the filter choices for invoice types, each holding the InvoiceType it stands for and a
 * composable that looks up its localized title.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.FilterListType
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * The title is a composable lambda, so stringResource runs only when the lambda is called during
 * composition.
 */
enum class InvoiceTradeTypeFilter(
    val invoiceType: InvoiceType?,
    override val titleKey: @Composable () -> String,
) :
    FilterListType {
    /**
     * ALL carries a null invoiceType, so it names no single InvoiceType, unlike the other entries.
     */
    ALL(null, { stringResource(TextKey.all) }),
    SALE(InvoiceType.SALE, { stringResource(TextKey.sales_invoice) }),
    RETURN_FROM_SALE(
        InvoiceType.RETURN_FROM_SALE,
        { stringResource(TextKey.sales_return_invoice) }),
    PURCHASE(
        InvoiceType.PURCHASE,
        { stringResource(TextKey.purchase_invoice) }),
    RETURN_FROM_PURCHASE(
        InvoiceType.RETURN_FROM_PURCHASE,
        { stringResource(TextKey.purchase_return_invoice) });
}
