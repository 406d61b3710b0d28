/*
 * Provides composables for the product view screen. One is a centered access-denied message placed
 * inside the caller's padding. The other four are header rows for the transaction,
 * customer/vendor, draft and other-entry tables. Each header calls HeaderColumnContent once per
 * column in a fixed order and passes isLast = true only on its final call, so reordering the calls
 * reorders the header and whichever call ends up last must carry the flag.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.layout.RowScope
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.model.columns.ProductCustomerVendorColumn
import com.garvatia.aino.kmp.ui.model.columns.ProductDraftColumn
import com.garvatia.aino.kmp.ui.model.columns.ProductOtherColumn
import com.garvatia.aino.kmp.ui.model.columns.ProductTransactionColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

@Composable
internal fun ProductViewScreenPaddedPreview(paddingValues: PaddingValues) {
    // The caller's PaddingValues are applied before centering, so the message sits in the middle
    // of the area that padding leaves; fillMaxSize lets the Box claim all of it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues),
        contentAlignment = Alignment.Center
    ) {
        // The Box centers the text as a block, and TextAlign.Center centers each line, so a
        // wrapped message stays centered.
        Text(
            text = stringResource(TextKey.section_access_denied),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyLarge,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
internal fun RowScope.ProductTransactionColumnsHeader() {
    HeaderColumnContent(ProductTransactionColumn.Order)
    HeaderColumnContent(ProductTransactionColumn.Date)
    HeaderColumnContent(ProductTransactionColumn.DocumentNumber)
    HeaderColumnContent(ProductTransactionColumn.Description)
    HeaderColumnContent(ProductTransactionColumn.Person)
    HeaderColumnContent(ProductTransactionColumn.Input)
    HeaderColumnContent(ProductTransactionColumn.Output)
    HeaderColumnContent(ProductTransactionColumn.Balance)
    HeaderColumnContent(ProductTransactionColumn.Amount)
    // UnitPrice is the last of ten cells and the only one given isLast = true; a column added
    // after it must take over the flag.
    HeaderColumnContent(ProductTransactionColumn.UnitPrice, isLast = true)
}

@Composable
internal fun RowScope.ProductCustomerVendorColumnsHeader() {
    HeaderColumnContent(ProductCustomerVendorColumn.Order)
    HeaderColumnContent(ProductCustomerVendorColumn.AccountingCode)
    HeaderColumnContent(ProductCustomerVendorColumn.Name)
    HeaderColumnContent(ProductCustomerVendorColumn.PurchaseAmount)
    HeaderColumnContent(ProductCustomerVendorColumn.SaleAmount)
    HeaderColumnContent(ProductCustomerVendorColumn.PurchaseTotal)
    // Seven cells, with purchase and sale amounts placed ahead of their totals; SaleTotal closes
    // the row and holds the flag.
    HeaderColumnContent(ProductCustomerVendorColumn.SaleTotal, isLast = true)
}

@Composable
internal fun RowScope.ProductDraftColumnsHeader() {
    HeaderColumnContent(ProductDraftColumn.Order)
    HeaderColumnContent(ProductDraftColumn.Date)
    HeaderColumnContent(ProductDraftColumn.Description)
    HeaderColumnContent(ProductDraftColumn.Person)
    HeaderColumnContent(ProductDraftColumn.Input)
    HeaderColumnContent(ProductDraftColumn.Output)
    // Draft columns match the transaction header minus DocumentNumber, Balance and UnitPrice, so
    // this row ends on Amount.
    HeaderColumnContent(ProductDraftColumn.Amount, isLast = true)
}

@Composable
internal fun RowScope.ProductOtherColumnsHeader() {
    HeaderColumnContent(ProductOtherColumn.Order)
    HeaderColumnContent(ProductOtherColumn.Date)
    HeaderColumnContent(ProductOtherColumn.Description)
    HeaderColumnContent(ProductOtherColumn.Debtor)
    HeaderColumnContent(ProductOtherColumn.Creditor)
    HeaderColumnContent(ProductOtherColumn.Balance)
    // Diagnosis comes just before Amount, the flagged final cell of this eight-column header.
    HeaderColumnContent(ProductOtherColumn.Diagnosis)
    HeaderColumnContent(ProductOtherColumn.Amount, isLast = true)
}
