/*
 * Holds composable lambdas for the contact view screen as fields of one object, each created once
 * and reused. One lambda fills the area described by the given PaddingValues with a centered
 * access-denied message. The rest are RowScope header rows for the screen's tables: transactions,
 * transaction details, product trades, drafts and other entries. Every header row lists its column
 * enum entries in display order. Only the final entry in each row is flagged with isLastColumn =
 * true, and every other HeaderColumnContent parameter stays at its default.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.model.columns.ContactDraftColumn
import com.garvatia.aino.kmp.ui.model.columns.ContactOtherColumn
import com.garvatia.aino.kmp.ui.model.columns.ContactProductTradeColumn
import com.garvatia.aino.kmp.ui.model.columns.ContactTransactionColumn
import com.garvatia.aino.kmp.ui.model.columns.ContactTransactionDetailsColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Composable lambdas of the contact view screen kept as singletons: the
 * access-denied content and the table headers of its tabs.
 */
@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsContactViewScreenKt {
    /**
     * The PaddingValues from the caller are applied after fillMaxSize. The box therefore takes the
     * full available size minus that padding, and centers its child inside what remains.
     */
    internal val lambdaMinus917204901: @Composable (PaddingValues) -> Unit =
        { paddingValues: PaddingValues ->
            // Centered access-denied message (TextKey.section_access_denied).
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                contentAlignment = Alignment.Center,
            ) {
                // onSurfaceVariant with bodyLarge gives a muted message. TextAlign.Center keeps
                // each line centered when the text wraps, not just the block as a whole.
                Text(
                    text = stringResource(TextKey.section_access_denied),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }

    /**
     * Header of the transaction table: nine columns running from Order through Debtor, Creditor,
     * Balance and Diagnosis, with Reference closing the row.
     */
    internal val lambda2066457737: @Composable RowScope.() -> Unit = {
        HeaderColumnContent(ContactTransactionColumn.Order)

        HeaderColumnContent(ContactTransactionColumn.Date)

        HeaderColumnContent(ContactTransactionColumn.DocumentNumber)

        HeaderColumnContent(ContactTransactionColumn.Description)

        HeaderColumnContent(ContactTransactionColumn.Debtor)

        HeaderColumnContent(ContactTransactionColumn.Creditor)

        HeaderColumnContent(ContactTransactionColumn.Balance)

        HeaderColumnContent(ContactTransactionColumn.Diagnosis)

        HeaderColumnContent(
            column = ContactTransactionColumn.Reference,
            isLastColumn = true,
        )
    }

    /**
     * Header of the transaction details table, with eleven columns. Compared with the transaction
     * header, it moves Reference up to follow Description and adds Quantity and UnitPrice after
     * it. Diagnosis, rather than Reference, ends the row.
     */
    internal val lambdaMinus1407808595: @Composable RowScope.() -> Unit = {
        HeaderColumnContent(ContactTransactionDetailsColumn.Order)

        HeaderColumnContent(ContactTransactionDetailsColumn.Date)

        HeaderColumnContent(ContactTransactionDetailsColumn.DocumentNumber)

        HeaderColumnContent(ContactTransactionDetailsColumn.Description)

        HeaderColumnContent(ContactTransactionDetailsColumn.Reference)

        HeaderColumnContent(ContactTransactionDetailsColumn.Quantity)

        HeaderColumnContent(ContactTransactionDetailsColumn.UnitPrice)

        HeaderColumnContent(ContactTransactionDetailsColumn.Debtor)

        HeaderColumnContent(ContactTransactionDetailsColumn.Creditor)

        HeaderColumnContent(ContactTransactionDetailsColumn.Balance)

        HeaderColumnContent(
            column = ContactTransactionDetailsColumn.Diagnosis,
            isLastColumn = true,
        )
    }

    /**
     * Header of the product trade table: eight columns. The purchase and sale amounts are followed
     * by their totals, and SaleTotal is the last column.
     */
    internal val lambda498903718: @Composable RowScope.() -> Unit = {
        HeaderColumnContent(ContactProductTradeColumn.Order)

        HeaderColumnContent(ContactProductTradeColumn.AccountingCode)

        HeaderColumnContent(ContactProductTradeColumn.Category)

        HeaderColumnContent(ContactProductTradeColumn.Product)

        HeaderColumnContent(ContactProductTradeColumn.PurchaseAmount)

        HeaderColumnContent(ContactProductTradeColumn.SaleAmount)

        HeaderColumnContent(ContactProductTradeColumn.PurchaseTotal)

        HeaderColumnContent(
            column = ContactProductTradeColumn.SaleTotal,
            isLastColumn = true,
        )
    }

    /**
     * Header of the draft table: seven columns ending with Project. Unlike the other headers in
     * this object, it has a single Amount column in place of Debtor, Creditor and Balance.
     */
    internal val lambdaMinus2083487037: @Composable RowScope.() -> Unit = {
        HeaderColumnContent(ContactDraftColumn.Order)

        HeaderColumnContent(ContactDraftColumn.Date)

        HeaderColumnContent(ContactDraftColumn.Number)

        HeaderColumnContent(ContactDraftColumn.Description)

        HeaderColumnContent(ContactDraftColumn.Person)

        HeaderColumnContent(ContactDraftColumn.Amount)

        HeaderColumnContent(
            column = ContactDraftColumn.Project,
            isLastColumn = true,
        )
    }

    /**
     * Header of the other-entries table: seven columns. It is the transaction header without
     * DocumentNumber and Reference, so Diagnosis becomes the last column.
     */
    internal val lambdaMinus405550132: @Composable RowScope.() -> Unit = {
        HeaderColumnContent(ContactOtherColumn.Order)

        HeaderColumnContent(ContactOtherColumn.Date)

        HeaderColumnContent(ContactOtherColumn.Description)

        HeaderColumnContent(ContactOtherColumn.Debtor)

        HeaderColumnContent(ContactOtherColumn.Creditor)

        HeaderColumnContent(ContactOtherColumn.Balance)

        HeaderColumnContent(
            column = ContactOtherColumn.Diagnosis,
            isLastColumn = true,
        )
    }
}
