/*
 * Lists the invoice-type choices offered as a FilterListType, each mapping to an InvoiceType and a
 * localized title read through stringResource.
 */
package com.garvatia.aino.kmp.ui.model.columns

import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.FilterListType
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * titleKey is a composable lambda, so the text is looked up only when a composable invokes it.
 */
enum class InvoiceSummaryByContactTypeFilter(
    val invoiceType: InvoiceType?,
    override val titleKey: @Composable () -> String,
) : FilterListType {
    /**
     * ALL is the only entry with a null invoiceType, so callers must handle null rather than an
     * InvoiceType.
     */
    ALL(
        invoiceType = null,
        titleKey = { stringResource(TextKey.all) }
    ),
    SALE(
        invoiceType = InvoiceType.SALE,
        titleKey = { stringResource(TextKey.sales_invoice) }
    ),
    PURCHASE(
        invoiceType = InvoiceType.PURCHASE,
        titleKey = { stringResource(TextKey.purchase_invoice) }
    ),
    RETURN_FROM_SALE(
        invoiceType = InvoiceType.RETURN_FROM_SALE,
        titleKey = { stringResource(TextKey.sales_return_invoice) }
    ),
    RETURN_FROM_PURCHASE(
        invoiceType = InvoiceType.RETURN_FROM_PURCHASE,
        titleKey = { stringResource(TextKey.purchase_return_invoice) }
    ),
}
