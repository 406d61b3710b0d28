/*
 * Supplies composable lambdas for the product view screen: a centered "section access denied"
 * message and the header rows of four tables, covering transactions, customers and vendors,
 * drafts, and other entries. Each lambda is built once through composableLambdaInstance and kept
 * in an object property so it can be reused across recompositions. The header rows follow one
 * pattern. Each takes its RowScope as a parameter, re-enters it with with(table), and calls
 * HeaderColumnContent once per column in display order, marking only the last column with
 * isDummyColumn = true. The lambdas share no state.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.model.columns.ProductCustomerVendorColumn
import com.garvatia.aino.kmp.ui.model.columns.ProductDraftColumn
import com.garvatia.aino.kmp.ui.model.columns.ProductOtherColumn
import com.garvatia.aino.kmp.ui.model.columns.ProductTransactionColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Property names contain backticks and dollar signs, so the naming inspection is suppressed for
 * the whole object.
 */
@Suppress("ObjectPropertyName")
object `ComposableSingletons$ProductViewScreenKt` {
    /**
     * The caller's PaddingValues are applied after fillMaxSize, so the message is centered within
     * the padded area and not the full size.
     */
    internal val `lambda$889224945`: @Composable (PaddingValues) -> Unit =
        composableLambdaInstance(
            889224945,
            false,
        ) @Composable { innerPadding: PaddingValues ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                contentAlignment = Alignment.Center
            ) {
                // The text is centered both by the Box alignment and by TextAlign.Center, so a
                // message that wraps onto several lines stays centered line by line.
                Text(
                    text = stringResource(TextKey.section_access_denied),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Center
                )
            }
        } as @Composable (PaddingValues) -> Unit

    /**
     * Transaction table header with ten columns, running from Order to UnitPrice. UnitPrice is the
     * last cell and carries isDummyColumn = true.
     */
    internal val `lambda$-879432959`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            -879432959,
            false,
        ) @Composable { table: RowScope ->
            with(table) {
                // with(table) restores the RowScope receiver that HeaderColumnContent is called
                // on, because the lambda takes the scope as a plain parameter.
                HeaderColumnContent(column = ProductTransactionColumn.Order)
                HeaderColumnContent(column = ProductTransactionColumn.Date)
                HeaderColumnContent(column = ProductTransactionColumn.DocumentNumber)
                HeaderColumnContent(column = ProductTransactionColumn.Description)
                HeaderColumnContent(column = ProductTransactionColumn.Person)
                HeaderColumnContent(column = ProductTransactionColumn.Input)
                HeaderColumnContent(column = ProductTransactionColumn.Output)
                HeaderColumnContent(column = ProductTransactionColumn.Balance)
                HeaderColumnContent(column = ProductTransactionColumn.Amount)
                HeaderColumnContent(column = ProductTransactionColumn.UnitPrice, isDummyColumn = true)
            }
        } as @Composable RowScope.() -> Unit

    /**
     * Customer and vendor header with seven columns. Purchase and sale values appear as amount
     * pairs and then total pairs, ending with SaleTotal flagged isDummyColumn.
     */
    internal val `lambda$-423602882`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            -423602882,
            false,
        ) @Composable { table: RowScope ->
            with(table) {
                HeaderColumnContent(column = ProductCustomerVendorColumn.Order)
                HeaderColumnContent(column = ProductCustomerVendorColumn.AccountingCode)
                HeaderColumnContent(column = ProductCustomerVendorColumn.Name)
                HeaderColumnContent(column = ProductCustomerVendorColumn.PurchaseAmount)
                HeaderColumnContent(column = ProductCustomerVendorColumn.SaleAmount)
                HeaderColumnContent(column = ProductCustomerVendorColumn.PurchaseTotal)
                HeaderColumnContent(column = ProductCustomerVendorColumn.SaleTotal, isDummyColumn = true)
            }
        } as @Composable RowScope.() -> Unit

    /**
     * Draft table header with seven columns. Compared with the transaction header, it drops
     * DocumentNumber, Balance and UnitPrice, and flags Amount as the last column with
     * isDummyColumn.
     */
    internal val `lambda$1044812772`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            1044812772,
            false,
        ) @Composable { table: RowScope ->
            with(table) {
                HeaderColumnContent(column = ProductDraftColumn.Order)
                HeaderColumnContent(column = ProductDraftColumn.Date)
                HeaderColumnContent(column = ProductDraftColumn.Description)
                HeaderColumnContent(column = ProductDraftColumn.Person)
                HeaderColumnContent(column = ProductDraftColumn.Input)
                HeaderColumnContent(column = ProductDraftColumn.Output)
                HeaderColumnContent(column = ProductDraftColumn.Amount, isDummyColumn = true)
            }
        } as @Composable RowScope.() -> Unit

    /**
     * Header for other entries with eight columns: Debtor and Creditor come before Balance and
     * Diagnosis, and Amount is last with isDummyColumn = true.
     */
    internal val `lambda$-1231701935`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            -1231701935,
            false,
        ) @Composable { table: RowScope ->
            with(table) {
                HeaderColumnContent(column = ProductOtherColumn.Order)
                HeaderColumnContent(column = ProductOtherColumn.Date)
                HeaderColumnContent(column = ProductOtherColumn.Description)
                HeaderColumnContent(column = ProductOtherColumn.Debtor)
                HeaderColumnContent(column = ProductOtherColumn.Creditor)
                HeaderColumnContent(column = ProductOtherColumn.Balance)
                HeaderColumnContent(column = ProductOtherColumn.Diagnosis)
                HeaderColumnContent(column = ProductOtherColumn.Amount, isDummyColumn = true)
            }
        } as @Composable RowScope.() -> Unit
}
