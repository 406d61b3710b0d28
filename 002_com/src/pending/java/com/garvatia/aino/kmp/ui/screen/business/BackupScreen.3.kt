package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.BackupItemResponse
import com.garvatia.aino.data.model.BackupType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.MyBox
import com.garvatia.aino.kmp.ui.component.PreservePagingListPosition
import com.garvatia.aino.kmp.ui.component.pagingItemKeys
import com.garvatia.aino.kmp.ui.utils.stringResource
import kotlinx.datetime.LocalDateTime

/**
 * Callbacks default to the backupTab* helpers, so callers only pass the ones they want to replace.
 */
@Composable
private fun BackupTabContent(
    backupType: BackupType,
    backupList: LazyPagingItems<BackupItemResponse>,
    getDateText: (LocalDateTime) -> String = { backupTabDateText(it) },
    onDeleteBackupClick: (Long) -> Unit = { backupTabDeleteClick(it) },
    onRestoreBackupClick: (Long, LocalDateTime) -> Unit = { id, time -> backupTabRestoreClick(id, time) },
    isBackupLoading: Boolean = false,
    onBackupClick: () -> Unit = {},
) {
    // One list state is shared by position preservation, the floating button and the body, so they
    // all see the same scroll position.
    val backupLazyListState = rememberLazyListState()
    val snapshot = backupList.itemSnapshotList
    // Keys are rebuilt only when a new snapshot instance arrives, not on every recomposition.
    val itemKeys = remember(snapshot) {
        pagingItemKeys(snapshot) { backupTabItemKey(it) }
    }
    PreservePagingListPosition(
        backupList,
        snapshot,
        itemKeys,
        backupLazyListState,
    )
    // Saveable, so the pull indicator state survives configuration changes.
    val isPullRefreshing = rememberSaveable { mutableStateOf(false) }
    val retryString = stringResource(TextKey.retry)
    val refresh = backupList.loadState.refresh
    // Hide the pull-to-refresh indicator once the refresh is no longer loading
    LaunchedEffect(refresh) {
        // Reads the live refresh state, so both an error and a finished load clear the flag.
        if (backupList.loadState.refresh !is LoadState.Loading) {
            isPullRefreshing.value = false
        }
    }
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        floatingActionButton = {
            backupTabFloatingButton(
                backupType = backupType,
                backupLazyListState = backupLazyListState,
                snapshot = snapshot,
                isBackupLoading = isBackupLoading,
                onBackupClick = onBackupClick,
            )
        },
    ) { paddingValues: PaddingValues ->
        backupTabBody(
            backupList = backupList,
            snapshot = snapshot,
            isPullRefreshing = isPullRefreshing,
            backupLazyListState = backupLazyListState,
            getDateText = getDateText,
            onDeleteBackupClick = onDeleteBackupClick,
            onRestoreBackupClick = onRestoreBackupClick,
            retryString = retryString,
            itemKeys = itemKeys,
            backupType = backupType,
            paddingValues = paddingValues,
        )
    }
}

/**
 * backupType is nullable and defaults to USER when omitted.
 */
@Composable
internal fun BackupItem(
    item: BackupItemResponse,
    backupType: BackupType? = BackupType.USER,
    getDateText: (LocalDateTime) -> String = { backupItemDateText(it) },
    onDeleteBackupClick: (Long) -> Unit = { backupItemDeleteClick(it) },
    onRestoreBackupClick: (Long, LocalDateTime) -> Unit = { id, time -> backupItemRestoreClick(id, time) },
) {
    MyBox(modifier = Modifier.fillMaxWidth()) {
        // Passes MyBox's receiver on, so the body's content is laid out within that box's scope.
        backupItemBody(
            backupType = backupType,
            getDateText = getDateText,
            item = item,
            onRestoreBackupClick = onRestoreBackupClick,
            onDeleteBackupClick = onDeleteBackupClick,
            scope = this,
        )
    }
}
