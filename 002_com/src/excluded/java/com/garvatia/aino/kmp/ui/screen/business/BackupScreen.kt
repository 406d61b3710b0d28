/*
 * Shows a backup screen with three tabs, and each tab lists one kind of backup. The header and the
 * pager share one PagerState. The tab row reads pagerState.currentPage to mark the selected tab,
 * so swiping the pager also moves the tab highlight. A tab tap hands its index, the scope and the
 * pager state to backupContentChangePage. Each pager page index picks a BackupType and its own
 * paged list. BackupTabContent then shows a loader, an empty message or the list, depending on the
 * state of that list.
 */
package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.PaddingValues
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.BackupItemResponse
import com.garvatia.aino.data.model.BackupType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.MyTab
import com.garvatia.aino.kmp.ui.model.TabItem
import com.garvatia.aino.kmp.ui.utils.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.datetime.LocalDateTime

/**
 * Header block with the title bar and the tab row. The tab selection is not stored here: it is
 * always taken from the pager's current page, so the tabs and the pager cannot drift apart.
 */
@Composable
private fun backupContentBody(
    onBackClick: () -> Unit,
    pagerState: PagerState,
    changePageCoroutineScope: CoroutineScope
) {
    Column(
        Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        AppBar(
            modifier = Modifier.background(MaterialTheme.colorScheme.surface),
            title = stringResource(key = TextKey.backup),
            onBackClick = { onBackClick() }
        )
        // The title order must match the page indices in backupContentPage: 0 is user, 1 is daily,
        // and 2 is close fiscal year, which maps to BackupType.FINANCIAL. The coroutine scope is
        // passed along because the page change is started from a plain click callback.
        MyTab(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 15.dp),
            selectedTabIndex = pagerState.currentPage,
            listTitleTab = mutableListOf(
                TabItem(stringResource(key = TextKey.user)),
                TabItem(stringResource(key = TextKey.daily)),
                TabItem(stringResource(key = TextKey.close_fiscal_year))
            ),
            onTabSelect = { index -> backupContentChangePage(changePageCoroutineScope, pagerState, index) }
        )
    }
}

/**
 * Turns a pager page index into the backup type and list for that tab. All three tabs share the
 * same date formatter, delete, restore and create callbacks; only the type and the list differ.
 */
@Composable
private fun backupContentPage(
    backupUserList: LazyPagingItems<BackupItemResponse>,
    getDateText: (LocalDateTime) -> String,
    onDeleteBackupClick: (Long) -> Unit,
    onRestoreBackupClick: (Long, LocalDateTime) -> Unit,
    isBackupLoading: Boolean,
    onBackupClick: () -> Unit,
    backupDailyList: LazyPagingItems<BackupItemResponse>,
    backupFinancialList: LazyPagingItems<BackupItemResponse>,
    pagerScope: PagerScope,
    page: Int
) {
    // An index outside 0..2 matches no branch, so that page stays blank. How many pages exist is
    // decided by whoever creates pagerState.
    when (page) {
        0 -> BackupTabContent(
            BackupType.USER,
            backupUserList,
            getDateText,
            onDeleteBackupClick,
            onRestoreBackupClick,
            isBackupLoading,
            onBackupClick
        )

        1 -> BackupTabContent(
            BackupType.DAILY,
            backupDailyList,
            getDateText,
            onDeleteBackupClick,
            onRestoreBackupClick,
            isBackupLoading,
            onBackupClick
        )

        2 -> BackupTabContent(
            BackupType.FINANCIAL,
            backupFinancialList,
            getDateText,
            onDeleteBackupClick,
            onRestoreBackupClick,
            isBackupLoading,
            onBackupClick
        )
    }
}

/**
 * Fills the available space with a horizontal pager and insets it by paddingValues, for example a
 * scaffold's content padding. Rendering of each visible page is left to backupContentPage.
 */
@Composable
private fun backupContentPager(
    pagerState: PagerState,
    backupUserList: LazyPagingItems<BackupItemResponse>,
    getDateText: (LocalDateTime) -> String,
    onDeleteBackupClick: (Long) -> Unit,
    onRestoreBackupClick: (Long, LocalDateTime) -> Unit,
    isBackupLoading: Boolean,
    onBackupClick: () -> Unit,
    backupDailyList: LazyPagingItems<BackupItemResponse>,
    backupFinancialList: LazyPagingItems<BackupItemResponse>,
    paddingValues: PaddingValues
) {
    HorizontalPager(
        state = pagerState,
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
    ) { page ->
        backupContentPage(
            backupUserList = backupUserList,
            getDateText = getDateText,
            onDeleteBackupClick = onDeleteBackupClick,
            onRestoreBackupClick = onRestoreBackupClick,
            isBackupLoading = isBackupLoading,
            onBackupClick = onBackupClick,
            backupDailyList = backupDailyList,
            backupFinancialList = backupFinancialList,
            page = page,
            pagerScope = this
        )
    }
}

/**
 * Chooses one of three views for a tab based on the paging state of its list.
 */
@Composable
private fun BackupTabContent(
    backupType: BackupType,
    backupList: LazyPagingItems<BackupItemResponse>,
    getDateText: (LocalDateTime) -> String = { "" },
    onDeleteBackupClick: (Long) -> Unit = {},
    onRestoreBackClick: (Long, LocalDateTime) -> Unit = { _, _ -> },
    isBackupLoading: Boolean,
    onBackupClick: () -> Unit
) {
    // The order of these branches matters. The loading check comes first, so a list that is still
    // loading with zero items shows the loader and not the empty message.
    when {
        backupList.isLoading -> LoadingWidget(Modifier.fillMaxSize())
        // The empty message appears only when isNotLoadingInsert holds and no items exist. A list
        // with at least one item falls through to the list view.
        backupList.isNotLoadingInsert && backupList.itemCount == 0 -> {
            EmptyWidget(
                modifier = Modifier.fillMaxSize(),
                title = "No backups found",
                description = "Create a backup to save your current data"
            )
        }

        else -> {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Keying items by backup id keeps each row tied to its backup when pages load or
                // the list refreshes, so per-item state does not jump to another row.
                LazyColumnPaging(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    lazyPagingItems = backupList,
                    itemKey = { it.id },
                    itemContent = { backup ->
                        BackupItem(
                            backupType = backupType,
                            backup = backup,
                            getDateText = getDateText,
                            onDeleteBackupClick = onDeleteBackupClick,
                            onRestoreBackupClick = onRestoreBackClick
                        )
                    }
                )
                // Only the user tab lets people create a backup by hand. The daily and fiscal-year
                // tabs only list, restore and delete.
                if (backupType == BackupType.USER) {
                    // The button is disabled while isBackupLoading is true. This stops repeated
                    // taps from starting another create request while one is already running.
                    Button(
                        onClick = onBackupClick,
                        modifier = Modifier.padding(bottom = 16.dp),
                        enabled = !isBackupLoading && backupType == BackupType.USER
                    ) {
                        Text(
                            stringResource(TextKey.create_backup),
                            style = LocalTypography.current.labelLarge
                        )
                    }
                }
            }
        }
    }
}
