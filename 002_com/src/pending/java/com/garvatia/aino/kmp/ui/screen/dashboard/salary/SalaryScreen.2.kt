package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.SalaryItemResponse
import com.garvatia.aino.data.model.SalaryOrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop

/**
 * Salary list screen: a top bar with bulk actions, the filter and sort menu and the
 * list or table view of the salaries.
 */
@Composable
fun SalaryContent(
    salaryList: LazyPagingItems<SalaryItemResponse>,
    selectedIds: SnapshotStateList<Long> = mutableStateListOf<Long>(),
    listViewType: ListViewType = ListViewType.LIST,
    orderColumn: SalaryOrderColumn = SalaryOrderColumn.DATE_DESC,
    showFilterBottomSheet: MutableState<Boolean> = mutableStateOf(false),
    showPrintBottomSheet: MutableState<Boolean> = mutableStateOf(false),
    moreButtonLoading: Boolean = false,
    canCopySalary: Boolean = true,
    canEditSalary: Boolean = true,
    canDeleteSalary: Boolean = true,
    canPrintSalary: Boolean = true,
    canExportExcelSalary: Boolean = true,
    onViewChangeClick: (ListViewType) -> Unit = {},
    onSortItemClick: (SalaryOrderColumn) -> Unit = {},
    onBackClick: () -> Unit = {},
    onItemClick: (SalaryItemResponse) -> Unit = {},
    onDocumentClick: (id: Long) -> Unit = { it }

,
    onCopyClick: (id: Long) -> Unit = { it }

,
    onEditClick: (id: Long?) -> Unit = { it }

,
    onDeleteClick: (id: Long?) -> Unit = { it }

,
    onExportExcelClick: () -> Unit = {},
    bottomSheetContent: @Composable () -> Unit = {},
    platform: Platform = Platform.UNKNOW,
) {
    // This screen owns the sort popup's visibility. onSortClick opens it, and SortPopupMenu
    // receives the same state so it can close itself.
    val popupSortShow = remember { mutableStateOf(false) }
    // The list and the table each get their own scroll state, so switching views keeps each one's
    // scroll position.
    val salaryLazyListState = rememberLazyListState()
    val salaryLazyTableState = rememberLazyListState()
    val mySnackBar = LocalSnackBarHostState.current
    // The empty-list text is resolved here in composition and passed down as a plain String for
    // the export warning shown through the snackbar host.
    val emptyListExportWarning = stringResource(TextKey.empty_list)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // screenContentMaxWidth caps the Scaffold's width, and the outer Column's
        // CenterHorizontally centres it on wide screens.
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth(),
            topBar = {
                SalaryTopBar(
                    selectedIds = selectedIds,
                    itemCount = salaryList.itemCount,
                    showPrintBottomSheet = showPrintBottomSheet,
                    onBackClick = onBackClick,
                    snakbarHostState = mySnackBar,
                    emptyListExportWarning = emptyListExportWarning,
                    onExportExcelClick = onExportExcelClick,
                    canPrintSalary = canPrintSalary,
                    canExportExcelSalary = canExportExcelSalary,
                    canCopySalary = canCopySalary,
                    canEditSalary = canEditSalary,
                    canDeleteSalary = canDeleteSalary,
                    onDeleteClick = onDeleteClick,
                    onEditClick = onEditClick,
                    onCopyClick = onCopyClick,
                    moreButtonLoading = moreButtonLoading,
                )
            },
            bottomBar = bottomSheetContent,
            containerColor = MaterialTheme.colorScheme.background,
            content = { paddingValues ->
                val listBottomPadding = 120.dp
                Column(
                    modifier = Modifier
                        .padding(
                            start = 6.dp, end = 6.dp, bottom = 0.dp
                        )
                ) {
                    // Select-all acts on the same salaryList that the list and table show, so its
                    // count stays in line with the visible rows.
                    FilterMenu(
                        itemCount = salaryList.itemCount,
                        selectedIds = selectedIds,
                        listViewType = listViewType,
                        showFilterBottomSheet = showFilterBottomSheet,
                        onSelectAllToggle = {
                            if (selectedIds.size == salaryList.itemCount) selectedIds.clear()
                            else {
                                // The selection is cleared before the ids are added so that ids
                                // already selected are not added a second time.
                                selectedIds.clear()
                                // Only items held in the paging snapshot are added, so the ids
                                // come from rows the pager has already loaded.
                                selectedIds.addAll(
                                    salaryList.itemSnapshotList.map { it!!.id }
                                )
                            }
                        },
                        onSortClick = { popupSortShow.value = true }
                    ) {
                        // The sort popup is passed as FilterMenu's trailing content, so it is
                        // placed within the filter menu.
                        SortPopupMenu(
                            isExpanded = popupSortShow,
                            onItemClick = onSortItemClick,
                            orderColumn = orderColumn
                        )
                    }

                    // Both view lambdas call SalaryListTable with the same arguments except the
                    // lazy state. Each also gets listViewType, so the table decides its own layout
                    // from that value.
                    ListSwitcher(
                        listViewType = listViewType,
                        onViewChangeClick = onViewChangeClick,
                        lazyListContent = {
                            SalaryListTable(
                                salaryList = salaryList,
                                listViewType = listViewType,
                                selectedIds = selectedIds,
                                isMobile = platform.isMobile,
                                isEditable = canEditSalary,
                                isDeletable = canDeleteSalary,
                                isCopyable = canCopySalary,
                                contentPadding = PaddingValues(
                                    bottom = listBottomPadding
                                ),
                                lazyListState = salaryLazyListState,
                                onDeleteClick = onDeleteClick,
                                onEditClick = onEditClick,
                                onCopyClick = { onCopyClick(it) },
                                onDocumentClick = onDocumentClick,
                                onItemClick = { onItemClick(it) },
                            )
                        },
                        lazyGridContent = {
                            SalaryListTable(
                                salaryList = salaryList,
                                listViewType = listViewType,
                                selectedIds = selectedIds,
                                isMobile = platform.isMobile,
                                isEditable = canEditSalary,
                                isDeletable = canDeleteSalary,
                                isCopyable = canCopySalary,
                                contentPadding = PaddingValues(
                                    bottom = listBottomPadding
                                ),
                                lazyListState = salaryLazyTableState,
                                onDeleteClick = onDeleteClick,
                                onEditClick = onEditClick,
                                onCopyClick = { onCopyClick(it) },
                                onDocumentClick = onDocumentClick,
                                onItemClick = { onItemClick(it) },
                            )
                        })
                }
            }
        )
    }
}

/**
 * The top bar holds the back button, the title and the more menu. Bulk actions there depend on how
 * many ids are selected and are gated by the can* flags.
 */
@Composable
private fun SalaryTopBar(
    selectedIds: MutableList<Long>,
    itemCount: Int,
    showPrintBottomSheet: MutableState<Boolean>,
    onBackClick: () -> Unit,
    snakbarHostState: StackedSnakbarHostState,
    emptyListExportWarning: String,
    onExportExcelClick: () -> Unit,
    onDeleteClick: (id: Long?) -> Unit,
    onEditClick: (id: Long?) -> Unit,
    onCopyClick: (id: Long) -> Unit,
    canPrintSalary: Boolean = true,
    canCopySalary: Boolean = true,
    canEditSalary: Boolean = true,
    canDeleteSalary: Boolean = true,
    canExportExcelSalary: Boolean = true,
    moreButtonLoading: Boolean = false,
) {
    Box(
        modifier = Modifier
            .paddingEndPortraitTop()
            .fillMaxWidth()
            .background(color = MaterialTheme.colorScheme.background)
    ) {
        // The panel is inset 10.dp on each side on Android and not inset on web.
        Panel(
            modifier = Modifier.padding(
                horizontal = platformValue(
                    android = 10.dp,
                    web = 0.dp
                )
            ),
            shape = MaterialTheme.shapes.small,
            elevation = 1.dp,
            color = MaterialTheme.colorScheme.background
        ) {
            // translate is false here, and the title text is already resolved through
            // stringResource.
            AppTopBar(
                title = stringResource(TextKey.salary),
                onBackClick = onBackClick,
                translate = false
            ) {
                // This is true when the selection size matches itemCount, including when both are
                // zero.
                val selectedAllSize = itemCount == selectedIds.size
                // itemId is the selected id only when exactly one row is selected and null
                // otherwise, which is why the edit and delete callbacks take a nullable id.
                DocumentMorePopupMenu(
                    snakbarHostState = snakbarHostState,
                    emptyListWarningText = emptyListExportWarning,
                    selectedAllSize = selectedAllSize,
                    selectedIdsSize = selectedIds.size,
                    canExportExcel = canExportExcelSalary,
                    canPrint = canPrintSalary,
                    onExportExcelClick = onExportExcelClick,
                    itemId = if (selectedIds.size == 1) selectedIds.first() else null,
                    onDeleteClick = onDeleteClick,
                    onEditClick = onEditClick,
                    onCopyClick = { onCopyClick(it) },
                    showPrintBottomSheet = showPrintBottomSheet,
                    canCopySalary = canCopySalary,
                    canEditSalary = canEditSalary,
                    canDeleteSalary = canDeleteSalary,
                    moreButtonLoading = moreButtonLoading
                )
            }
        }
    }
}
