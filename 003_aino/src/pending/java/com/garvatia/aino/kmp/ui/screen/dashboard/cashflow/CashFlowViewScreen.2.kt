package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.CalendarBlank
import com.adamglin.phosphoricons.duotone.Clock
import com.adamglin.phosphoricons.duotone.CurrencyCircleDollar
import com.adamglin.phosphoricons.duotone.Hash
import com.adamglin.phosphoricons.duotone.Note
import com.adamglin.phosphoricons.duotone.Wrench
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowItemResponse
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AdaptiveDetailsLayout
import com.garvatia.aino.kmp.ui.component.DetailHeaderBadgeItem
import com.garvatia.aino.kmp.ui.component.DetailHeaderCard
import com.garvatia.aino.kmp.ui.component.DetailSpecItem
import com.garvatia.aino.kmp.ui.component.DetailSpecsCard
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.utils.getTimeFormat

/**
 * Shows one cash flow item with its header, spec rows and source list.
 */
@Composable
private fun CashFlowDetailsContent(
    cashFlow: CashFlowItemResponse,
    direction: CashFlowDirection,
    sourceList: List<CashFlowItemResponse>,
    isLoading: Boolean,
    onInvoiceClick: (Long) -> Unit,
    onContactClick: (Long) -> Unit
) {
    // Rows appear in the order they are added here. Blank text values show "-" so no row is left
    // empty.
    val detailSpecs = buildList {
        add(
            DetailSpecItem(
                label = stringResource(TextKey.Date),
                value = cashFlow.date.getDateFormatCompose(DateTimeFormat.DD_MN_YYYY)
                    .ifBlank { "-" },
                icon = PhosphorIcons.Duotone.CalendarBlank,
            )
        )
        add(
            DetailSpecItem(
                label = stringResource(TextKey.Time),
                value = cashFlow.date.getTimeFormat().ifBlank { "-" },
                icon = PhosphorIcons.Duotone.Clock,
            )
        )
        add(
            DetailSpecItem(
                label = stringResource(TextKey.Details),
                value = cashFlow.description.ifBlank { "-" },
                icon = PhosphorIcons.Duotone.Note,
            )
        )
        // Amount has no "-" fallback; formatCurrency always renders it, colored.
        add(
            DetailSpecItem(
                label = stringResource(TextKey.Amount),
                value = cashFlow.amountPrice.formatCurrency(isColored = true),
                icon = PhosphorIcons.Duotone.CurrencyCircleDollar,
            )
        )
        add(
            DetailSpecItem(
                label = stringResource(TextKey.Project),
                value = cashFlow.project.ifBlank { "-" },
                icon = PhosphorIcons.Duotone.Wrench,
            )
        )
        // The invoice row exists only for CONTACT cash flows. Other types show just the five fixed
        // rows.
        if (cashFlow.type == CashFlowType.CONTACT) {
            // The invoice number falls back to "-" when it is zero or negative. With no invoiceId,
            // onClick stays null and the row is not clickable. The click lambda is remembered per
            // onInvoiceClick and invoiceId so it stays the same across recompositions.
            add(
                DetailSpecItem(
                    label = stringResource(TextKey.Invoice),
                    value = cashFlow.invoiceNumber.takeIf { it > 0 }?.toString() ?: "-",
                    icon = PhosphorIcons.Duotone.Hash,
                    onClick = cashFlow.invoiceId?.let { invoiceId ->
                        remember(onInvoiceClick, invoiceId) { { onInvoiceClick(invoiceId) } }
                    },
                )
            )
        }
    }

    // The same detailSpecs list feeds both layouts. In two-pane mode the source list sits with the
    // cards; otherwise it moves to the footer below them.
    AdaptiveDetailsLayout(
        twoPaneContent = {
            CashFlowHeaderCard(
                cashFlow = cashFlow,
                direction = direction,
                isLoading = isLoading
            )
            DetailSpecsCard(
                items = detailSpecs,
                isLoading = isLoading
            )
            CashFlowListContent(
                sourceList = sourceList,
                onContactClick = onContactClick
            )
        },
        listContent = {
            CashFlowHeaderCard(
                cashFlow = cashFlow,
                direction = direction,
                isLoading = isLoading
            )
            DetailSpecsCard(
                items = detailSpecs,
                isLoading = isLoading
            )
        },
        footerContent = {
            CashFlowListContent(
                sourceList = sourceList,
                onContactClick = onContactClick
            )
        },
    )
}

@Composable
private fun CashFlowHeaderCard(
    cashFlow: CashFlowItemResponse,
    direction: CashFlowDirection,
    isLoading: Boolean
) {
    // The title is the direction- and type-specific label, then ": ", then the number. For number
    // 12 it reads "<label>: 12".
    DetailHeaderCard(
        title = cashFlowNumberTitle(direction, cashFlow.type) + ": " + cashFlow.number,
        badges = listOf(
            DetailHeaderBadgeItem(
                text = cashFlowTypeTitle(direction, cashFlow.type),
                textColor = MaterialTheme.colorScheme.onPrimaryContainer,
                backgroundColor = MaterialTheme.colorScheme.primaryContainer,
                icon = null
            )
        ),
        isLoading = isLoading
    )
}
