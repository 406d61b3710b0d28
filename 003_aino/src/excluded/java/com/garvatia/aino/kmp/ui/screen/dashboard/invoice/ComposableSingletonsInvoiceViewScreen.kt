/*
 * Holds two composable lambdas for the invoice product table: one runs in a RowScope and lays out
 * the header cells, and the other runs in a ReorderableCollectionItemScope and draws one product
 * row. The header calls HeaderColumnContent once per column in a fixed order. It passes isLast
 * only for TotalPrice, so the final cell can be told apart.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.garvatia.aino.data.model.InvoiceProductItemResponse
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.model.columns.InvoiceProductColumn

import sh.calvin.reorderable.ReorderableCollectionItemScope

// Header row of the invoice product table.
internal val ComposableSingletonsInvoiceViewScreenKt: @Composable RowScope.() -> Unit = {
    HeaderColumnContent(InvoiceProductColumn.Order)
    HeaderColumnContent(InvoiceProductColumn.Product)
    HeaderColumnContent(InvoiceProductColumn.Description)
    HeaderColumnContent(InvoiceProductColumn.Unit)
    HeaderColumnContent(InvoiceProductColumn.Count)
    HeaderColumnContent(InvoiceProductColumn.UnitPrice)
    HeaderColumnContent(InvoiceProductColumn.Discount)
    HeaderColumnContent(InvoiceProductColumn.Tax)
    HeaderColumnContent(InvoiceProductColumn.TotalPrice, isLast = true)
}

/**
 * Takes one InvoiceProductItemResponse and passes it to InvoiceProductListItemContent; the
 * reorderable scope is the receiver, but the body does not use it.
 */
internal val ComposableSingletonsInvoiceViewScreenKt_2: @Composable ReorderableCollectionItemScope.(InvoiceProductItemResponse) -> Unit =
    { item ->
        InvoiceProductListItemContent(item)
    }
