/*
 * Shows a modal bottom sheet of paged documents that switches between a spinner, a retry row, an
 * empty message and a scrollable list, based on the paging load state and the item count.
 * ChequeDocumentBottomSheet reads its visibility from a MutableState supplied by the caller and
 * sets it back to false when the sheet is dismissed, before calling onDismiss. Tapping a row
 * passes the document id to onDocumentClick through the sheet's dismiss action.
 * ChequeDocumentRetryRow is shown when the first load fails with no items and again at the end of
 * the list when loading a further page fails.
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
import androidx.paging.compose.itemKey
import com.garvatia.aino.data.model.DocumentItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AinoBottomSheetDismissAction
import com.garvatia.aino.kmp.ui.component.AinoModalBottomSheet
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.kmp.ui.component.PreservePagingListPosition
import com.garvatia.aino.kmp.ui.component.ScrollLazyColumn
import com.garvatia.aino.kmp.ui.screen.dashboard.document.DocumentListItemContent
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * The sheet is visible while showBottomSheet is true, so the caller opens it by setting that
 * state; the default is a false state.
 */
@Composable
fun ChequeDocumentBottomSheet(
    showBottomSheet: MutableState<Boolean> = mutableStateOf(false),
    documents: LazyPagingItems<DocumentItemResponse>,
    onDocumentClick: (Long) -> Unit,
    onDismiss: () -> Unit = {},
) {
    // Created outside the sheet content so that PreservePagingListPosition and the lazy column
    // work on the same scroll position.
    val documentListState = rememberLazyListState()

    // Receives the paging items, their current snapshot and the ids of the loaded items, together
    // with the shared list state.
    PreservePagingListPosition(
        documents,
        documents.itemSnapshotList,
        documents.itemSnapshotList.items.map { document -> document.id },
        documentListState,
        false,
    )

    AinoModalBottomSheet(
        visible = showBottomSheet.value,
        onDismissed = remember(showBottomSheet, onDismiss) {
            {
                // The state is reset first, so onDismiss already sees the sheet as closed when it
                // runs.
                showBottomSheet.value = false
                onDismiss()
            }
        },
        containerColor = MaterialTheme.colorScheme.surface,
    ) { onDismissWithAnimation: AinoBottomSheetDismissAction ->
        Column(
            modifier = Modifier.fillMaxWidth()
                .navigationBarsPadding()
                .padding(
                    horizontal = 15.dp,
                    vertical = 5.dp
                ),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(TextKey.view_transactions),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium,
            )

            // Loading and Error count only when there are no items, so a refresh while items are
            // shown keeps the list on screen. For example, 0 items with refresh Loading shows the
            // spinner, while 0 items with refresh NotLoading falls through to the empty message.
            when {
                documents.loadState.refresh is LoadState.Loading && documents.itemCount == 0 -> {
                    Box(
                        modifier = Modifier.fillMaxWidth()
                            .height(180.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(modifier = Modifier.size(28.dp))
                    }
                }

                documents.loadState.refresh is LoadState.Error && documents.itemCount == 0 -> {
                    // retry() asks paging to repeat the failed load; the lambda is remembered for
                    // each documents instance.
                    val onRetryDocuments = remember(documents) { { documents.retry() } }
                    ChequeDocumentRetryRow(onRetry = onRetryDocuments)
                }

                // Reached with no items when refresh is neither Loading nor Error.
                documents.itemCount == 0 -> {
                    Box(
                        modifier = Modifier.fillMaxWidth()
                            .height(120.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = stringResource(TextKey.no_transaction_recorded),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }

                else -> {
                    // The 520dp cap makes long lists scroll inside the sheet instead of stretching
                    // it.
                    ScrollLazyColumn(
                        modifier = Modifier.fillMaxWidth()
                            .heightIn(max = 520.dp),
                        state = documentListState,
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        contentPadding = PaddingValues(bottom = 15.dp),
                    ) {
                        items(
                            count = documents.itemCount,
                            key = documents.itemKey { document -> document.id },
                        ) { index ->
                            val document = documents[index] ?: return@items
                            val onDocumentSelected: (DocumentItemResponse) -> Unit = remember(
                                onDismissWithAnimation,
                                onDocumentClick,
                                document
                            ) {
                                {
                                    // The id report is passed as a block to the sheet's dismiss
                                    // action instead of being called directly, so that action
                                    // decides when onDocumentClick runs.
                                    onDismissWithAnimation {
                                        onDocumentClick(document.id)
                                    }
                                }
                            }
                            DocumentListItemContent(
                                item = document,
                                showActions = false,
                                onClick = onDocumentSelected
                            )
                        }

                        // While the next page loads, an empty item is added at the end.
                        if (documents.loadState.append is LoadState.Loading) {
                            item {}
                        }

                        // When loading the next page fails, the loaded rows stay and a retry row
                        // is added after them.
                        if (documents.loadState.append is LoadState.Error) {
                            item {
                                ChequeDocumentRetryRow(
                                    onRetry = remember(documents) { { documents.retry() } }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * A fixed 120dp row with a centred rounded button; the caller supplies what retry does.
 */
@Composable
private fun ChequeDocumentRetryRow(
    onRetry: () -> Unit
) {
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
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
