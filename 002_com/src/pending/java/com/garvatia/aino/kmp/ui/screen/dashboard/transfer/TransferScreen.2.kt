package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.TransferItemResponse
import com.garvatia.aino.data.model.TransferOrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Stateless screen body; all data and actions come from the caller. The state-holder defaults are
 * built per call and not remembered, so pass hoisted state to keep selection and sheet visibility
 * across recompositions.
 */
@Composable
fun TransferContent(
    transferList: LazyPagingItems<TransferItemResponse>,
    selectedIds: SnapshotStateList<Long> = mutableStateListOf(),
    listViewType: ListViewType = ListViewType.LIST,
    orderColumn: TransferOrderColumn = TransferOrderColumn.DATE_DESC,
    showFilterBottomSheet: MutableState<Boolean> = mutableStateOf(false),
    showPrintBottomSheet: MutableState<Boolean> = mutableStateOf(false),
    moreButtonLoading: Boolean = false,
    canEditTransfer: Boolean = true,
    canDeleteTransfer: Boolean = true,
    canPrintTransfer: Boolean = true,
    canExportExcelTransfer: Boolean = true,
    onViewChangeClick: (ListViewType) -> Unit = {},
    onSortItemClick: (TransferOrderColumn) -> Unit = {},
    onBackClick: () -> Unit = {},
    onItemClick: (TransferItemResponse) -> Unit = {},
    onDocumentClick: (Long) -> Unit = {},
    onSourceClick: (Long) -> Unit = {},
    onEditClick: (Long?) -> Unit = {},
    onDeleteClick: (Long?) -> Unit = {},
    onExportExcelClick: () -> Unit = {},
    onFutureUpdateClick: () -> Unit = {},
    bottomSheetContent: @Composable () -> Unit = {},
    platform: Platform = Platform.UNKNOW
) {
    // Sort popup visibility stays local and is not hoisted, so it resets when this screen leaves
    // composition.
    val popupSortShow = remember { mutableStateOf(false) }
    // Separate scroll states for the list and the table, so each view keeps its own position when
    // listViewType switches.
    val transferLazyListState = rememberLazyListState()
    val transferLazyTableState = rememberLazyListState()
    val mySnackBar = LocalSnackBarHostState.current
    // Resolved here and passed with the snackbar host so the top bar can warn when export is
    // requested on an empty list.
    val emptyListExportWarning = stringResource(TextKey.empty_list)

    // Fills the whole screen with the surface color and centers the Scaffold, which
    // screenContentMaxWidth caps. On wide screens the side margins show surface while the content
    // shows background.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(
                color = MaterialTheme.colorScheme.surface
            )
            .paddingEndPortraitTop(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // paddingValues is forwarded to the body so rows are not drawn under the top bar or the
        // bottom content.
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth(),
            topBar = {
                TransferContentTopBar(
                    onBackClick = onBackClick,
                    selectedIds = selectedIds,
                    transferList = transferList,
                    canPrintTransfer = canPrintTransfer,
                    showPrintBottomSheet = showPrintBottomSheet,
                    mySnackBar = mySnackBar,
                    emptyListExportWarning = emptyListExportWarning,
                    canExportExcelTransfer = canExportExcelTransfer,
                    onExportExcelClick = onExportExcelClick,
                    canEditTransfer = canEditTransfer,
                    onEditClick = onEditClick,
                    canDeleteTransfer = canDeleteTransfer,
                    onDeleteClick = onDeleteClick,
                    moreButtonLoading = moreButtonLoading,
                )
            },
            bottomBar = bottomSheetContent,
            containerColor = MaterialTheme.colorScheme.background,
            content = { paddingValues ->
                TransferContentBody(
                    selectedIds = selectedIds,
                    transferLazyListState = transferLazyListState,
                    transferLazyTableState = transferLazyTableState,
                    transferList = transferList,
                    listViewType = listViewType,
                    platform = platform,
                    showFilterBottomSheet = showFilterBottomSheet,
                    popupSortShow = popupSortShow,
                    orderColumn = orderColumn,
                    onSortItemClick = onSortItemClick,
                    onViewChangeClick = onViewChangeClick,
                    onItemClick = onItemClick,
                    onDocumentClick = onDocumentClick,
                    onSourceClick = onSourceClick,
                    onEditClick = onEditClick,
                    onDeleteClick = onDeleteClick,
                    canEditTransfer = canEditTransfer,
                    canDeleteTransfer = canDeleteTransfer,
                    paddingValues = paddingValues
                )
            }
        )
    }
}
