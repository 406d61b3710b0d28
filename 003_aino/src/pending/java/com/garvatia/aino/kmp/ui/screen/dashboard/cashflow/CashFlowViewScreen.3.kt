package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.CurrencyCircleDollar
import com.adamglin.phosphoricons.duotone.ListStar
import com.adamglin.phosphoricons.duotone.Note
import com.adamglin.phosphoricons.duotone.User
import com.garvatia.aino.data.model.CashFlowItemResponse
import com.garvatia.aino.data.model.CashFlowTransactionListItem
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.DetailSpecItem
import com.garvatia.aino.kmp.ui.component.DetailSpecsCard
import com.garvatia.aino.kmp.ui.component.contactDisplayName
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.utils.stringResource

// Lays out one card per cash flow source; the card index picks its palette.
@Composable
private fun CashFlowSourceListSection(
    sourceList: List<CashFlowItemResponse>,
    onContactClick: (Long) -> Unit
) {
    // An empty list emits nothing at all, not even an empty Column, so callers add no gap for it.
    if (sourceList.isEmpty()) return

    Column(
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
    ) {
        sourceList.forEachIndexed { index, source ->
            CashFlowSourceCard(
                source = source,
                paletteIndex = index,
                onContactClick = onContactClick
            )
        }
    }
}

/**
 * Builds one source's rows. The palette index comes from the source's position in the list.
 */
@Composable
private fun CashFlowSourceCard(
    source: CashFlowItemResponse,
    paletteIndex: Int,
    onContactClick: (Long) -> Unit
) {
    DetailSpecsCard(
        specs = buildList {
            // Contact-type sources get no account row; every other type shows the account name, or
            // "-" when it is blank.
            if (source.type != CashFlowType.CONTACT)
                add(
                    DetailSpecItem(
                        label = stringResource(TextKey.account),
                        value = source.accountName.ifBlank { "-" },
                        icon = PhosphorIcons.Duotone.ListStar,
                    )
                )
            // The contact row appears only when a contact id is present, and tapping it passes
            // that id to onContactClick.
            if (source.contactId != null)
                add(
                    DetailSpecItem(
                        label = stringResource(TextKey.contact),
                        value = contactDisplayName(source.contactName, source.contactAccountingCode),
                        icon = PhosphorIcons.Duotone.User,
                        onClick = source.contactId?.let { id ->
                            { onContactClick(id) }
                        },
                    )
                )
            // The details and amount rows are always added, so a card has two to four rows, in the
            // order account, contact, details, amount.
            add(
                DetailSpecItem(
                    label = stringResource(TextKey.details),
                    value = source.description.ifBlank { "-" },
                    icon = PhosphorIcons.Duotone.Note,
                )
            )
            add(
                DetailSpecItem(
                    label = stringResource(TextKey.amount),
                    value = source.amountPrice.formatCurrency(showSymbol = true),
                    icon = PhosphorIcons.Duotone.CurrencyCircleDollar,
                )
            )
        },
        paletteIndex = paletteIndex,
    )
}

/* ---------------------------------------------------------------- */
/* Transactions content                                             */
/* ---------------------------------------------------------------- */

@Composable
private fun CashFlowTransactionsContent(
    cashFlowTransactionList: LazyPagingItems<CashFlowTransactionListItem>,
    onRefresh: () -> Unit
) {
    // The list fills all available space, and refresh requests go straight to the caller.
    CashFlowTransactionListContent(
        transactionList = cashFlowTransactionList,
        onRefresh = onRefresh,
        modifier = Modifier.fillMaxSize(),
    )
}
