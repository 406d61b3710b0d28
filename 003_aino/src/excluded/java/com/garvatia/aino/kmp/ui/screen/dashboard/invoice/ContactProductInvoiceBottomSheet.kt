/*
 * Shows a paged list of invoices inside a modal bottom sheet. The content is chosen from the
 * paging refresh state and item count: a spinner, a retry button, an empty message, or a
 * scrollable list. Each row builds its title from the invoice type and number, and formats its
 * date for the given calendar type. Tapping a row closes the sheet through its dismiss callback
 * and passes on the invoice id. The caller owns the visibility flag, and this screen only ever
 * writes false to it.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.itemKey
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.ContactProductInvoiceItemResponse
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AinoModalBottomSheet
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.kmp.ui.component.PreservePagingListPosition
import com.garvatia.aino.kmp.ui.component.ScrollLazyColumn
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.phosphorIconsBoldCaretEnd
import com.garvatia.aino.utils.DateTimeFormat

/**
 * The sheet opens and closes according to showBottomSheet.value. Callers keep that state and set
 * it to true to show the sheet.
 */
@Composable
fun ContactProductInvoiceBottomSheet(
    showBottomSheet: MutableState<Boolean> = mutableStateOf(false),
    invoices: LazyPagingItems<ContactProductInvoiceItemResponse>,
    calendarType: CalendarType,
    onInvoiceClick: (Long) -> Unit,
    onDismiss: () -> Unit = {},
) {
    // The list state is created outside the sheet so that PreservePagingListPosition and
    // ScrollLazyColumn share the same instance.
    val listState = rememberLazyListState()
    // Uses the same id-based key function as the items below, so position tracking and list items
    // refer to the same keys.
    PreservePagingListPosition(
        data = invoices,
        key = invoices.itemKey { it.id },
        listState = listState
    )
    // On a dismiss request the flag is cleared first and then onDismiss runs, so the caller
    // already sees the sheet as closed.
    AinoModalBottomSheet(
        openBottomSheet = showBottomSheet.value,
        onDismissRequest = {
            showBottomSheet.value = false
            onDismiss()
        },
        containerColor = MaterialTheme.colorScheme.surface
    ) { dismiss ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp, vertical = 5.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(TextKey.invoices),
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface
            )

            // Order matters here. The first two branches apply only when itemCount is 0, so cached
            // items stay visible during a refresh or after a refresh error. For example, a refresh
            // that is Loading with 5 items already present falls through to the list branch.
            when {
                invoices.loadState.refresh is LoadState.Loading && invoices.itemCount == 0 -> {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(180.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(modifier = Modifier.size(28.dp))
                    }
                }

                // retry() asks the paging source to run the failed load again.
                invoices.loadState.refresh is LoadState.Error && invoices.itemCount == 0 -> {
                    RetryRow(onRetry = { invoices.retry() })
                }

                // Reached when the list is empty and the refresh is neither Loading nor Error,
                // which means a finished load returned nothing.
                invoices.itemCount == 0 -> {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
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
                    // The height is capped at 520dp, so longer lists scroll inside the sheet
                    // instead of growing it.
                    ScrollLazyColumn(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = 520.dp),
                        state = listState,
                        contentPadding = PaddingValues(bottom = 15.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Keys come from item ids, so rows keep their identity when pages are
                        // inserted or refreshed.
                        items(
                            count = invoices.itemCount,
                            key = invoices.itemKey { it.id }
                        ) { index ->
                            val item = invoices[index] ?: return@items
                            // Indexing invoices also lets Paging know which positions are being
                            // read. A null placeholder renders nothing for that slot. The click
                            // passes onInvoiceClick to the sheet's dismiss function instead of
                            // calling it directly.
                            ContactProductInvoiceRow(
                                item = item,
                                calendarType = calendarType,
                                onClick = {
                                    dismiss { onInvoiceClick(item.id) }
                                }
                            )
                        }

                        // A footer spinner is added only while the next page is loading.
                        if (invoices.loadState.append is LoadState.Loading) {
                            item {
                                CircularProgressIndicator(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(10.dp)
                                        .size(30.dp)
                                )
                            }
                        }

                        // A failed page append shows a retry footer below the items already
                        // loaded. Retrying repeats the failed append.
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

@Composable
private fun ContactProductInvoiceRow(
    item: ContactProductInvoiceItemResponse,
    calendarType: CalendarType,
    onClick: () -> Unit,
) {
    // The whole row is one rounded clickable area that runs the click passed in from the list.
    ClickBox(
        modifier = Modifier.fillMaxWidth(),
        cornerRadius = 15.dp,
        onClick = onClick
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f lets the text column take the remaining width, which keeps the caret icon
            // at the end of the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // For a SALE invoice with number 42, this shows the sales invoice text followed by
                // " #42".
                Text(
                    text = "${invoiceTitle(item.type)} #${item.invoiceNumber}",
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.onSurface
                )
                // The item date is passed as a timestamp and formatted in DD_MN_YYYY order for the
                // supplied calendar type. It is kept to one line with an ellipsis.
                Text(
                    text = getDateFormatCompose(
                        timestamp = item.date,
                        format = DateTimeFormat.DD_MN_YYYY,
                        calendarType = calendarType
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            // The caret has no content description, so accessibility services skip it.
            Icon(
                imageVector = phosphorIconsBoldCaretEnd,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

@Composable
private fun RetryRow(
    onRetry: () -> Unit,
) {
    // The fixed 120dp height matches the empty-state box, so the retry state and the empty state
    // take the same space.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(120.dp),
        contentAlignment = Alignment.Center
    ) {
        // The tap calls onRetry directly, whether this row is shown for a refresh error or an
        // append error.
        ClickBox(
            cornerRadius = 12.dp,
            color = MaterialTheme.colorScheme.primaryContainer,
            onClick = onRetry
        ) {
            Text(text = "Retry")
        }
    }
}

@Composable
private fun invoiceTitle(type: InvoiceType): String {
    // This when is used as an expression with no else branch, so it must cover every InvoiceType
    // value. Any new type needs a mapping here before the code compiles.
    return when (type) {
        InvoiceType.SALE -> stringResource(TextKey.sales_invoice)
        InvoiceType.PURCHASE -> stringResource(TextKey.purchase_invoice)
        InvoiceType.RETURN_FROM_SALE -> stringResource(TextKey.sales_return_invoice)
        InvoiceType.RETURN_FROM_PURCHASE -> stringResource(TextKey.purchase_return_invoice)
        // INVENTORY invoices are labelled with the opening balance text, not an invoice name.
        InvoiceType.INVENTORY -> stringResource(TextKey.opening_balance)
        InvoiceType.WASTE -> stringResource(TextKey.waste_invoice)
    }
}
