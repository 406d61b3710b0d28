package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garvatia.aino.data.model.InvoiceProductItemResponse
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.model.columns.InvoiceProductColumn
import sh.calvin.reorderable.ReorderableCollectionItemScope

/**
 * Stores composable lambdas for InvoiceViewScreen.
 */
internal object ComposableSingletonsInvoiceViewScreen {

    // ========================================
    // Column headers
    // ========================================

    val invoiceColumnHeaders: @Composable (RowScope.() -> Unit) = {
        HeaderColumnContent(column = InvoiceProductColumn.Order)
        HeaderColumnContent(column = InvoiceProductColumn.Product)
        HeaderColumnContent(column = InvoiceProductColumn.Description)
        HeaderColumnContent(column = InvoiceProductColumn.Unit)
        HeaderColumnContent(column = InvoiceProductColumn.Count)
        HeaderColumnContent(column = InvoiceProductColumn.UnitPrice)
        HeaderColumnContent(column = InvoiceProductColumn.Discount)
        HeaderColumnContent(column = InvoiceProductColumn.Tax)
        HeaderColumnContent(column = InvoiceProductColumn.TotalPrice, isLast = true)
    }

    // ========================================
    // Invoice product list item
    // ========================================

    val invoiceProductItem: @Composable (ReorderableCollectionItemScope.(InvoiceProductItemResponse) -> Unit) = { item ->
        InvoiceProductListItemContent(item = item)
    }
}
