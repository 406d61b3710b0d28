/*
 * Renders one backup tab from a paged source of backup items, a backup type and callbacks owned by
 * the caller. A single snapshot of the loaded items decides whether the create button treats the
 * list as empty, which rows and keys the lazy list shows, and whether the empty view appears.
 * Pull-to-refresh and the retry rows both act on the same paging items. Delete, restore and date
 * formatting are passed unchanged to each row.
 */
package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.FloppyDisk
import com.garvatia.aino.data.model.BackupItemResponse
import com.garvatia.aino.data.model.BackupType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AddFloatingButton
import com.garvatia.aino.kmp.ui.component.EmptyView
import com.garvatia.aino.kmp.ui.component.handleAppendState
import com.garvatia.aino.kmp.ui.component.handlePrependState
import com.garvatia.aino.kmp.ui.component.isScrollingUp
import com.garvatia.aino.kmp.ui.component.pagingItems
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.MyLazyColumnScrollbar
import com.garvatia.aino.platform.PlatformPullToRefreshBox

// Backup tab: a floating button for user backups, and a paged list of backups
// wrapped in pull-to-refresh, with an empty view when there is nothing to show.
@Composable
private fun BoxScope.BackupTabContent(
    backupType: BackupType,
    backupList: LazyPagingItems<BackupItemResponse>,
    backupLazyListState: LazyListState,
    getDateText: (BackupItemResponse) -> String,
    onDeleteBackupClick: (BackupItemResponse) -> Unit,
    onRestoreBackupClick: (BackupItemResponse, String) -> Unit,
    isBackupLoading: Boolean,
    onBackupClick: () -> Unit
) {
    // Reading the snapshot once keeps the button, the list rows, the keys and the empty check
    // consistent within one composition.
    val snapshot = backupList.itemSnapshotList
    val itemKeys = snapshot.pagingItemKeys()
    // The retry label is resolved here because LazyColumn's content builder is not composable and
    // cannot call stringResource itself.
    val retryString = stringResource(TextKey.retry)

    // Only user backups can be created manually
    if (backupType == BackupType.USER) {
        AddFloatingButton(
            text = stringResource(TextKey.backup),
            icon = PhosphorIcons.Bold.FloppyDisk,
            isScrollingUp = backupLazyListState.isScrollingUp(),
            isListEmpty = snapshot.isEmpty(),
            isLoading = isBackupLoading,
            onClick = { onBackupClick() }
        )
    }

    // Only the refresh load drives the indicator, so loading further pages at either end does not
    // show the pull-to-refresh spinner.
    val isRefreshing = backupList.loadState.refresh is LoadState.Loading

    PlatformPullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = {
            backupList.refresh()
        },
    ) {
        // This check and the one below are complements, so exactly one of the list or the empty
        // view is drawn.
        if (snapshot.isNotEmpty()) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = backupLazyListState,
                contentPadding = PaddingValues(15.dp),
                verticalArrangement = Arrangement.spacedBy(15.dp)
            ) {
                // The prepend-state row sits above the items, and its retry re-runs failed loads
                // on backupList.
                handlePrependState(
                    pagingItems = backupList,
                    retryString = retryString,
                    onRetryClick = backupList::retry
                )
                pagingItems(
                    pagingItems = backupList,
                    items = snapshot,
                    keys = itemKeys,
                ) {
                    // The restore callback's String argument comes from BackupItem, not from this
                    // screen.
                    BackupItem(
                        item = it,
                        backupType = backupType,
                        getDateText = getDateText,
                        onDeleteBackupClick = onDeleteBackupClick,
                        onRestoreBackupClick = onRestoreBackupClick
                    )
                }
                // The append-state row sits below the items and shares the same retry label and
                // action.
                handleAppendState(
                    pagingItems = backupList,
                    retryString = retryString,
                    onRetryClick = backupList::retry
                )
            }
            // The scrollbar uses the same list state and is drawn only when the list is shown.
            backupLazyListState.MyLazyColumnScrollbar()
        }
        if (snapshot.isEmpty()) {
            // This also shows during a first refresh, because the snapshot is still empty while
            // loading.
            EmptyView(stringResource(TextKey.no_backup_found))
        }
    }
}
