/*
 * Holds the composable lambdas of the contact view screen: a centered notice for denied access,
 * and header rows for five tables (transactions, detailed transactions, product trade, drafts and
 * other entries). Each header lambda runs in a RowScope. It calls HeaderColumnContent once per
 * column of its own column type, and the order of the calls sets the left-to-right order of the
 * header cells. In every header row only the final call passes isLast = true, so a column added
 * after it must take over that flag. The access-denied lambda takes PaddingValues from its caller
 * and no other input. None of the lambdas read or share state, so each is created once on the
 * object and reused by every screen that draws it.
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
 * Composable lambdas of the contact view screen that capture no state, kept as singletons.
 */
object ComposableSingletonsContactViewScreen {

    /** Centered notice shown when access to the section is denied. */
    internal val accessDeniedContent: @Composable (PaddingValues) -> Unit = { paddingValues ->
        Box(
            modifier = Modifier.fillMaxSize().padding(paddingValues),
            contentAlignment = Alignment.Center,
        ) {
            // The Box modifiers run in order: fillMaxSize gives the box all available space, and
            // then padding insets its content by the caller's PaddingValues. Center alignment
            // therefore places the text in the middle of the area left after the padding. The
            // message comes from stringResource with the section_access_denied key. Its typography
            // and color are read from the current MaterialTheme, so the notice follows whichever
            // theme wraps it. TextAlign.Center also centers each wrapped line when the text runs
            // longer than one line.
            Text(
                text = stringResource(TextKey.section_access_denied),
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }
    }

    /** Header row of the transactions table. */
    internal val transactionHeaders: @Composable RowScope.() -> Unit = {
        HeaderColumnContent(ContactTransactionColumn.Order)
        HeaderColumnContent(ContactTransactionColumn.Date)
        HeaderColumnContent(ContactTransactionColumn.DocumentNumber)
        HeaderColumnContent(ContactTransactionColumn.Description)
        HeaderColumnContent(ContactTransactionColumn.Debtor)
        HeaderColumnContent(ContactTransactionColumn.Creditor)
        HeaderColumnContent(ContactTransactionColumn.Balance)
        HeaderColumnContent(ContactTransactionColumn.Diagnosis)
        HeaderColumnContent(ContactTransactionColumn.Reference, isLast = true)
    }

    /** Header row of the detailed transactions table. */
    internal val transactionDetailsHeaders: @Composable RowScope.() -> Unit = {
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
        HeaderColumnContent(ContactTransactionDetailsColumn.Diagnosis, isLast = true)
    }

    /** Header row of the product trade table. */
    internal val productTradeHeaders: @Composable RowScope.() -> Unit = {
        HeaderColumnContent(ContactProductTradeColumn.Order)
        HeaderColumnContent(ContactProductTradeColumn.AccountingCode)
        HeaderColumnContent(ContactProductTradeColumn.Category)
        HeaderColumnContent(ContactProductTradeColumn.Product)
        HeaderColumnContent(ContactProductTradeColumn.PurchaseAmount)
        HeaderColumnContent(ContactProductTradeColumn.SaleAmount)
        HeaderColumnContent(ContactProductTradeColumn.PurchaseTotal)
        HeaderColumnContent(ContactProductTradeColumn.SaleTotal, isLast = true)
    }

    /** Header row of the drafts table. */
    internal val draftHeaders: @Composable RowScope.() -> Unit = {
        HeaderColumnContent(ContactDraftColumn.Order)
        HeaderColumnContent(ContactDraftColumn.Date)
        HeaderColumnContent(ContactDraftColumn.Number)
        HeaderColumnContent(ContactDraftColumn.Description)
        HeaderColumnContent(ContactDraftColumn.Person)
        HeaderColumnContent(ContactDraftColumn.Amount)
        HeaderColumnContent(ContactDraftColumn.Project, isLast = true)
    }

    /** Header row of the other entries table. */
    internal val otherHeaders: @Composable RowScope.() -> Unit = {
        HeaderColumnContent(ContactOtherColumn.Order)
        HeaderColumnContent(ContactOtherColumn.Date)
        HeaderColumnContent(ContactOtherColumn.Description)
        HeaderColumnContent(ContactOtherColumn.Debtor)
        HeaderColumnContent(ContactOtherColumn.Creditor)
        HeaderColumnContent(ContactOtherColumn.Balance)
        HeaderColumnContent(ContactOtherColumn.Diagnosis, isLast = true)
    }
}
