@file:JvmName("DocumentScreenKt")

package com.garvatia.aino.kmp.ui.screen.dashboard.document

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.DocumentItemResponse
import com.garvatia.aino.data.model.DocumentOrderColumn
import com.garvatia.aino.data.model.DocumentStatus
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import kotlin.jvm.JvmName

/**
 * Only the list for the current tab is passed directly; the pager asks documentListForTab for each
 * page's list. The default for documentListForTab throws NotImplementedError, so callers that show
 * the pager must supply it.
 */
@Composable
fun DocumentContent(
    activeDocumentList: LazyPagingItems<DocumentItemResponse>? = null,
    documentListForTab: (Int) -> LazyPagingItems<DocumentItemResponse> = { TODO() },
    selectedIds: SnapshotStateList<Long> = mutableStateListOf(),
    documentType: DocumentStatus? = null,
    onDocumentTypeClick: (DocumentStatus) -> Unit = {},
    listViewType: ListViewType = ListViewType.LIST,
    orderColumn: DocumentOrderColumn = DocumentOrderColumn.DATE_DESC,
    showFilterBottomSheet: MutableState<Boolean> = mutableStateOf(false),
    showPrintBottomSheet: MutableState<Boolean> = mutableStateOf(false),
    showAccountingDocumentPrintBottomSheet: MutableState<Boolean> = mutableStateOf(false),
    moreButtonLoading: Boolean = false,
    canSaveDocument: Boolean = true,
    canEditDocument: Boolean = true,
    canDeleteDocument: Boolean = true,
    canPrintDocument: Boolean = true,
    canExportExcelDocument: Boolean = true,
    canLockDocument: Boolean = true,
    onViewChangeClick: (ListViewType) -> Unit = {},
    onSortItemClick: (DocumentOrderColumn) -> Unit = {},
    onEditClick: (DocumentItemResponse) -> Unit = {},
    onCopyClick: (Long) -> Unit = {},
    onBackClick: () -> Unit = {},
    onItemClick: (DocumentItemResponse) -> Unit = {},
    onDeleteClick: (Long) -> Unit = {},
    onExportExcelClick: () -> Unit = {},
    onItemLockDocumentClick: (Long, Boolean) -> Unit = { _, _ -> },
    onLockDocumentClick: (Boolean) -> Unit = {},
    onFutureUpdateClick: () -> Unit = {},
    bottomSheetContent: @Composable () -> Unit = {},
    platform: Platform = Platform.UNKNOW,
) {
    // This scope is tied to this composable, so coroutines launched from the pager are cancelled
    // when it leaves composition.
    val coroutineScope = rememberCoroutineScope()
    val activeTab = documentTabIndex(documentType)
    // The pager always has five pages. The start page is clamped to 0..4 so an out-of-range tab
    // index cannot open it past either end; for example, 7 starts it on page 4.
    val pagerState = rememberPagerState(initialPage = activeTab.coerceIn(0, 4)) { 5 }
    val currentDocumentList = activeDocumentList
    // The sort popup's visibility survives recomposition but resets when this content leaves
    // composition.
    val popupSortShow = remember { mutableStateOf(false) }
    val mySnackBar = LocalSnackBarHostState.current
    // Both warnings are resolved during composition and passed down as plain strings for use in
    // click handlers.
    val emptyListExportWarning = stringResource(TextKey.empty_list)
    val selectDocumentWarning = stringResource(TextKey.select_value, stringResource(TextKey.journal_entry))

    // Move the pager to the tab of the selected document type.
    LaunchedEffect(activeTab) {
        // This skips the scroll when the pager is already on the tab. scrollToPage jumps without
        // animation.
        if (pagerState.currentPage != activeTab) {
            pagerState.scrollToPage(activeTab)
        }
    }

    // Report the document type of the page the user settled on.
    LaunchedEffect(pagerState.settledPage) {
        // On first composition this runs for the initial settled page. If documentType is null,
        // the type found here differs from it, so a type is reported right away.
        val nextType = documentTypeForTab(pagerState.settledPage)
        // This check keeps the two effects from feeding each other. A type change moves the pager,
        // and the page that settles maps back to the same type, so it is not reported again.
        if (nextType != documentType) {
            onDocumentTypeClick(nextType)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The Scaffold's width is capped and the column centres it, leaving the surface colour on
        // either side on wide screens.
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth(),
            topBar = {
                DocumentContentTopBar(
                    onBackClick = onBackClick,
                    selectedIds = selectedIds,
                    currentDocumentList = currentDocumentList,
                    canPrintDocument = canPrintDocument,
                    showPrintBottomSheet = showPrintBottomSheet,
                    mySnackBar = mySnackBar,
                    emptyListExportWarning = emptyListExportWarning,
                    showAccountingDocumentPrintBottomSheet = showAccountingDocumentPrintBottomSheet,
                    selectDocumentWarning = selectDocumentWarning,
                    canExportExcelDocument = canExportExcelDocument,
                    onExportExcelClick = onExportExcelClick,
                    canSaveDocument = canSaveDocument,
                    onCopyClick = onCopyClick,
                    canLockDocument = canLockDocument,
                    onLockDocumentClick = onLockDocumentClick,
                    canEditDocument = canEditDocument,
                    onEditClick = onEditClick,
                    canDeleteDocument = canDeleteDocument,
                    onDeleteClick = onDeleteClick,
                    moreButtonLoading = moreButtonLoading
                )
            },
            bottomBar = bottomSheetContent,
            containerColor = MaterialTheme.colorScheme.background
        ) { paddingValues ->
            DocumentContentPager(
                pagerState = pagerState,
                coroutineScope = coroutineScope,
                showFilterBottomSheet = showFilterBottomSheet,
                popupSortShow = popupSortShow,
                orderColumn = orderColumn,
                listViewType = listViewType,
                onSortItemClick = onSortItemClick,
                onViewChangeClick = onViewChangeClick,
                documentListForTab = documentListForTab,
                selectedIds = selectedIds,
                platform = platform,
                onItemClick = onItemClick,
                onDeleteClick = onDeleteClick,
                onEditClick = onEditClick,
                onCopyClick = onCopyClick,
                onItemLockDocumentClick = onItemLockDocumentClick,
                canSaveDocument = canSaveDocument,
                canEditDocument = canEditDocument,
                canDeleteDocument = canDeleteDocument,
                canLockDocument = canLockDocument,
                paddingValues = paddingValues
            )
        }
    }
}
