/*
 * Shows paged invoice items in a modal bottom sheet, with a spinner, retry button or empty message
 * when nothing is loaded yet, and a loading or retry footer while later pages load. The caller's
 * showBottomSheet flag controls whether the sheet is visible, and the sheet sets it back to false
 * when it is dismissed. The list state, the item snapshot and the keys derived from it are shared
 * by PreservePagingListPosition and the lazy list, so both see the same data. Each row builds its
 * title with invoiceTitle and passes the invoice id back through onInvoiceClick.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.ContactProductInvoiceItemResponse
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AinoModalBottomSheet
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.kmp.ui.component.PreservePagingListPosition
import com.garvatia.aino.kmp.ui.component.ScrollLazyColumn
import com.garvatia.aino.kmp.ui.component.pagingItemKeys
import com.garvatia.aino.kmp.ui.component.pagingItems
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.getPhosphorIconsBoldCaretEnd
import com.garvatia.aino.utils.DateTimeFormat

/**
 * The caller owns showBottomSheet. The sheet reads it for visibility and writes false to it on
 * dismissal, so opening the sheet again means the caller must set it to true again.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ContactProductInvoiceBottomSheet(
    showBottomSheet: MutableState<Boolean> = mutableStateOf(false),
    invoices: LazyPagingItems<ContactProductInvoiceItemResponse>,
    calendarType: CalendarType,
    onInvoiceClick: (Long) -> Unit,
    onDismiss: () -> Unit = {},
) {
    // The list state is remembered across recompositions, so the scroll offset survives each new
    // paging snapshot.
    val listState = rememberLazyListState()
    // This is the snapshot of items loaded so far. Every emptiness check and the key list below
    // are based on it rather than on the live paging items.
    val contentItems = invoices.itemSnapshotList
    // The keys come from each invoice id and are rebuilt only when a new snapshot instance
    // arrives, not on every recomposition.
    val contentKeys = remember(contentItems) { contentItems.pagingItemKeys { it.id } }

    // It receives the same snapshot, keys and list state that the lazy list below uses, so both
    // work from one view of the data.
    PreservePagingListPosition(invoices, contentItems, contentKeys, listState, false)

    // On dismissal the shared flag is cleared before the caller's onDismiss runs, so the callback
    // already sees the sheet marked hidden.
    AinoModalBottomSheet(
        visible = showBottomSheet.value,
        onDismissed = {
            showBottomSheet.value = false
            onDismiss()
        },
        containerColor = MaterialTheme.colorScheme.surface
    ) { dismiss ->
        Column(
            modifier = Modifier.fillMaxWidth()
                .padding(horizontal = 15.dp, vertical = 5.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(TextKey.invoices),
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface
            )

            // The order of these branches matters. The loading and error states replace the
            // content only when nothing is loaded. For example, if a refresh fails while 5 items
            // are already shown, the first two branches do not match and the list stays on screen.
            when {
                invoices.loadState.refresh is LoadState.Loading && contentItems.isEmpty() -> {
                    Box(
                        modifier = Modifier.fillMaxWidth()
                            .height(180.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(modifier = Modifier.size(28.dp))
                    }
                }

                // retry() asks the paging source to run the failed load again.
                invoices.loadState.refresh is LoadState.Error && contentItems.isEmpty() -> {
                    RetryRow(onRetry = { invoices.retry() })
                }

                // This branch is reached when the snapshot is empty and the refresh is neither
                // loading nor failed, meaning the load finished with zero invoices.
                contentItems.isEmpty() -> {
                    Box(
                        modifier = Modifier.fillMaxWidth()
                            .height(120.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = stringResource(TextKey.no_invoice_found),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }

                else -> {
                    // The height is capped at 520dp, so a long list scrolls inside the sheet
                    // instead of growing it.
                    ScrollLazyColumn(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = 520.dp),
                        state = listState,
                        contentPadding = PaddingValues(bottom = 15.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        pagingItems(
                            list = invoices,
                            snapshot = contentItems,
                            keys = contentKeys
                        ) { invoice ->
                            ContactProductInvoiceRow(
                                invoice = invoice,
                                calendarType = calendarType,
                                onClick = {
                                    dismiss {
                                        onInvoiceClick(invoice.id)
                                    }
                                }
                            )
                        }

                        // While the next page loads, a spinner item is added after the last loaded
                        // invoice.
                        if (invoices.loadState.append is LoadState.Loading) {
                            item {
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(12.dp),
                                    horizontalArrangement = Arrangement.Center,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    CircularProgressIndicator(modifier = Modifier.size(24.dp))
                                }
                            }
                        }

                        // If loading a later page fails, the last item becomes a retry button. The
                        // invoices already loaded stay visible above it.
                        if (invoices.loadState.append is LoadState.Error) {
                            item {
                                RetryRow(onRetry = { invoices.retry() })
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one tappable invoice card: a title built from the type and number, the formatted date, and
 * a trailing caret.
 */
@Composable
private fun ContactProductInvoiceRow(
    invoice: ContactProductInvoiceItemResponse,
    calendarType: CalendarType,
    onClick: () -> Unit,
) {
    ClickBox(
        modifier = Modifier.fillMaxWidth(),
        roundedSize = 15.dp,
        onClick = onClick
    ) {
        Row(
            modifier = Modifier.fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives this column all the width left over, which keeps the caret against
            // the end edge.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // For example, a SALE invoice with invoiceNumber 42 shows the localized
                // sales_invoice text followed by " #42".
                Text(
                    text = "${invoiceTitle(invoice.type)} #${invoice.invoiceNumber}",
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.onSurface
                )
                // The date is formatted as DD_MN_YYYY in the calendar type the caller passed in,
                // and it is cut to one line with an ellipsis.
                Text(
                    text = invoice.date.getDateFormatCompose(
                        format = DateTimeFormat.DD_MN_YYYY,
                        calendarType = calendarType
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }

            // The caret is only decorative, so it has no content description.
            Icon(
                imageVector = getPhosphorIconsBoldCaretEnd(),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

/**
 * Both the full-refresh failure and the append failure use this button. Its 120dp box matches the
 * height of the empty-state box.
 */
@Composable
private fun RetryRow(onRetry: () -> Unit) {
    Box(
        modifier = Modifier.fillMaxWidth()
            .height(120.dp),
        contentAlignment = Alignment.Center
    ) {
        ClickBox(
            roundedSize = 12.dp,
            background = MaterialTheme.colorScheme.primaryContainer,
            onClick = onRetry
        ) {
            Text(
                text = stringResource(TextKey.retry),
                modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp),
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                fontSize = 14.sp
            )
        }
    }
}

/**
 * The when expression covers every InvoiceType and has no else branch. Adding a new enum constant
 * therefore stops compilation until that constant is mapped here. Note that INVENTORY maps to the
 * opening_balance text rather than an invoice label.
 */
@Composable
internal fun invoiceTitle(type: InvoiceType): String =
    stringResource(
        when (type) {
            InvoiceType.INVENTORY -> TextKey.opening_balance
            InvoiceType.PURCHASE -> TextKey.purchase_invoice
            InvoiceType.RETURN_FROM_SALE -> TextKey.sales_return_invoice
            InvoiceType.SALE -> TextKey.sales_invoice
            InvoiceType.RETURN_FROM_PURCHASE -> TextKey.purchase_return_invoice
            InvoiceType.WASTE -> TextKey.waste_invoice
        }
    )
