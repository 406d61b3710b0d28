/*
 * Shows a modal bottom sheet listing paged documents from a LazyPagingItems source, with
 * visibility held in a shared Boolean state. On each composition it takes the current item
 * snapshot and builds keys from it. The same snapshot, keys and list state feed both the
 * position-preserving helper and the list, so all three see the same items. The body picks one
 * view from the refresh load state and the snapshot: a spinner, a retry row, an empty message, or
 * a capped scrolling list that ends with an append spinner or retry row. Tapping an item goes
 * through the sheet's dismiss before the document id is passed on.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cheque

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems

import com.garvatia.aino.data.model.DocumentItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AinoModalBottomSheet
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.kmp.ui.component.PreservePagingListPosition
import com.garvatia.aino.kmp.ui.component.ScrollLazyColumn
import com.garvatia.aino.kmp.ui.component.pagingItemKeys
import com.garvatia.aino.kmp.ui.component.pagingItems
import com.garvatia.aino.kmp.ui.screen.dashboard.document.DocumentListItemContent
import com.garvatia.aino.kmp.ui.utils.stringResource

@Composable
fun ChequeDocumentBottomSheet(
    showBottomSheet: MutableState<Boolean> = mutableStateOf(false),
    documents: LazyPagingItems<DocumentItemResponse>,
    onDocumentClick: (Long) -> Unit,
    onDismiss: () -> Unit = {},
) {
    val listState = rememberLazyListState()
    val snapshot = documents.itemSnapshotList
    // Keys are rebuilt only when a new snapshot instance arrives, each taken from the document id,
    // so list items keep stable identities across recompositions.
    val keys = remember(snapshot) { pagingItemKeys(snapshot) { it.id } }
    // Gets the exact snapshot, keys and listState that the list below renders with, so it works
    // against the same items and scroll state the user sees.
    PreservePagingListPosition(documents, snapshot, keys, listState, false)

    // onHide first sets the shared flag to false and then calls onDismiss. Remembering it against
    // both inputs keeps the same lambda until either one changes.
    AinoModalBottomSheet(
        onHide = remember(showBottomSheet, onDismiss) { { showBottomSheet.value = false; onDismiss() } },
        show = showBottomSheet.value,
        containerColor = MaterialTheme.colorScheme.surface,
        content = { dismiss ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(horizontal = 15.dp, vertical = 5.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    text = stringResource(TextKey.view_transactions),
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                )

                // Branch order matters because the first match wins. Loading and error only
                // replace the list while nothing is loaded yet. For example, if a refresh fails
                // while 20 items are already shown, none of the first three branches match, so the
                // list stays visible.
                when {
                    documents.loadState.refresh is LoadState.Loading && snapshot.isEmpty() -> {
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .height(180.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            CircularProgressIndicator(Modifier.size(28.dp))
                        }
                    }

                    documents.loadState.refresh is LoadState.Error && snapshot.isEmpty() -> {
                        ChequeDocumentRetryRow(
                            onRetry = remember(documents) { { documents.retry() } },
                        )
                    }

                    // Reached when the snapshot is empty and refresh is neither Loading nor Error,
                    // meaning the load finished without returning any documents.
                    snapshot.isEmpty() -> {
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .height(120.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                stringResource(TextKey.no_transaction_recorded),
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }

                    else -> {
                        // The height is capped at 520.dp so a long list scrolls inside the sheet
                        // instead of making the sheet taller.
                        ScrollLazyColumn(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(max = 520.dp),
                            state = listState,
                            contentPadding = PaddingValues(bottom = 15.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            // Uses the same snapshot and keys passed to
                            // PreservePagingListPosition, so item identities match between the
                            // two.
                            pagingItems(documents, snapshot, keys) { document ->
                                DocumentListItemContent(
                                    document = document,
                                    showMenu = false,
                                    onClick = remember(onDocumentClick, document, dismiss) {
                                        { _ ->
                                            dismiss {
                                                // The id is reported inside the block given to
                                                // dismiss, so each tap routes through the sheet's
                                                // own dismissal rather than calling onDocumentClick
                                                // directly.
                                                onDocumentClick(document.id)
                                            }
                                        }
                                    },
                                )
                            }
                            // While the next page is loading, a spinner is added as the last list
                            // item after the loaded documents.
                            if (documents.loadState.append is LoadState.Loading) {
                                item {
                                    Box(
                                        Modifier.fillMaxWidth(),
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        CircularProgressIndicator(Modifier.size(24.dp))
                                    }
                                }
                            }
                            // A failed page load adds a retry row at the end of the list, leaving
                            // the items already loaded in place. A LoadState has only one type at
                            // a time, so this row and the spinner above never appear together.
                            if (documents.loadState.append is LoadState.Error) {
                                item {
                                    ChequeDocumentRetryRow(
                                        onRetry = remember(documents) { { documents.retry() } },
                                    )
                                }
                            }
                        }
                    }
                }
            }
        },
    )
}

/**
 * Shared by the refresh-error branch and the append-error item, so both kinds of failure show the
 * same button that calls the given retry action.
 */
@Composable
private fun ChequeDocumentRetryRow(onRetry: () -> Unit) {
    Box(
        Modifier
            .fillMaxWidth()
            .height(120.dp),
        contentAlignment = Alignment.Center,
    ) {
        ClickBox(
            backgroundColor = MaterialTheme.colorScheme.primaryContainer,
            corner = 12.dp,
            onClick = onRetry,
        ) {
            Text(stringResource(TextKey.try_again))
        }
    }
}
