package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.paging.ItemSnapshotList
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.BackupType
import com.garvatia.aino.data.model.getError
import com.garvatia.aino.kmp.ui.component.ErrorConnectionView
import com.garvatia.aino.kmp.ui.component.LoadingView
import com.garvatia.aino.kmp.ui.component.PlatformPullToRefreshBox
import kotlinx.datetime.LocalDateTime

// Body of the backup tab: loading and error states above a pull-to-refresh list.
@Composable
fun backupTabScaffoldContent(
    padding: PaddingValues,
    backupList: LazyPagingItems<*>,
    snapshot: ItemSnapshotList<*>,
    isPullRefreshing: MutableState<Boolean>,
    backupLazyListState: LazyListState,
    getDateText: (LocalDateTime) -> String,
    onDeleteBackupClick: (Long) -> Unit,
    onRestoreBackupClick: (String, BackupType) -> Unit,
    retryString: String,
    itemKeys: List<*>,
    backupType: BackupType
) {
    Column(modifier = Modifier.fillMaxSize()) {
        // The full-screen loader shows only on a first load with nothing cached. A pull refresh
        // sets the flag, so it keeps its own indicator instead.
        if (backupList.loadState.refresh is LoadState.Loading && snapshot.isEmpty() && !isPullRefreshing.value) {
            LoadingView()
        }
        // The error view replaces content only when the snapshot is empty. Otherwise the cached
        // items stay visible below.
        if (backupList.loadState.refresh is LoadState.Error && snapshot.isEmpty()) {
            val status = backupList.loadState.refresh.getError().status
            // The retry lambda is remembered per backupList so it keeps one identity across
            // recompositions.
            ErrorConnectionView(
                status,
                remember(backupList) { { backupList.retry() } }
            )
        }
        PlatformPullToRefreshBox(
            Modifier.fillMaxSize(),
            isPullRefreshing.value,
            remember(isPullRefreshing, backupList) {
                {
                    // The flag is set before refresh() so that the Loading state seen at the first
                    // check does not bring up the full-screen loader.
                    isPullRefreshing.value = true
                    backupList.refresh()
                }
            }
        ) {
            backupTabPullContent(
                snapshot,
                backupLazyListState,
                getDateText,
                onDeleteBackupClick,
                onRestoreBackupClick,
                backupList,
                retryString,
                itemKeys,
                backupType,
                this
            )
        }
    }
}

// Default callbacks for BackupItem.
fun backupItemTimeAction(it: Long, time: LocalDateTime) {}

fun backupItemLongAction(it: Long) {}

fun backupItemDateText(it: LocalDateTime): String {
    return ""
}
