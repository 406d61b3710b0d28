package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.paging.compose.LazyPagingItems
import coil3.network.NetworkHeaders
import com.garvatia.aino.data.model.GroupItemResponse
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.data.model.ProductOperationRequest
import com.garvatia.aino.data.model.ProductOrderColumn
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.ImagePreviewDialog
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.model.InvoiceProductSelectionItem
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import io.github.kormium.decimal.Decimal

@Composable
fun ProductContent(
    productList: LazyPagingItems<ProductItemResponse>,
    groupList: LazyPagingItems<GroupItemResponse>,
    selectedIds: SnapshotStateList<Long>? = mutableStateListOf(),
    businessId: Long = 0L,
    financialYearId: Long = 0L,
    listViewType: ListViewType? = ListViewType.LIST,
    orderColumn: ProductOrderColumn? = ProductOrderColumn.ID_DESC,
    groupId: Long? = null,
    canSaveProduct: Boolean = true,
    canEditProduct: Boolean = true,
    canDeleteProduct: Boolean = true,
    canPrintProduct: Boolean = true,
    canExportExcelProduct: Boolean = true,
    canUpdateProductPriceList: Boolean = true,
    includeHidden: Boolean = false,
    showFilterBottomSheet: MutableState<Boolean>? = mutableStateOf(false),
    showPrintBottomSheet: MutableState<Boolean>? = mutableStateOf(false),
    moreButtonLoading: Boolean = false,
    onSearchText: ((searchText: String, isFromGroup: Boolean) -> Unit)? = { _, _ -> },
    onGroupItemClick: ((id: Long) -> Unit)? = {},
    onViewChangeClick: ((ListViewType) -> Unit)? = {},
    onSortItemClick: ((ProductOrderColumn) -> Unit)? = {},
    onBackClick: (() -> Unit)? = {},
    onItemClick: ((data: ProductItemResponse) -> Unit)? = {},
    onAddButtonClick: (() -> Unit)? = {},
    onEditClick: ((id: Long) -> Unit)? = {},
    onDeleteClick: ((id: Long) -> Unit)? = {},
    onExportExcelClick: (() -> Unit)? = {},
    onUpdatePricesClick: (() -> Unit)? = {},
    onFutureUpdateClick: (() -> Unit)? = {},
    onPinClick: ((ProductItemResponse) -> Unit)? = {},
    onUnpinClick: ((ProductItemResponse) -> Unit)? = {},
    onShowClick: ((ProductItemResponse) -> Unit)? = {},
    onHideClick: ((ProductItemResponse) -> Unit)? = {},
    onShowSelectedClick: ((Collection<Long>) -> Unit)? = {},
    onHideSelectedClick: ((Collection<Long>) -> Unit)? = {},
    onIncludeHiddenChange: ((Boolean) -> Unit)? = {},
    bottomSheetContent: (@Composable () -> Unit)? = {},
    platform: Platform? = Platform.UNKNOW,
    isInvoiceSelectionMode: Boolean = false,
    hasInvoiceSelection: Boolean = false,
    invoiceSelectionItems: Map<Long, InvoiceProductSelectionItem>? = emptyMap(),
    productImagePreviewState: State<ProductOperationRequest>? = State.Empty,
    onProductImagePreviewRequest: ((Long) -> Unit)? = {},
    onProductImagePreviewDismiss: (() -> Unit)? = {},
    onInvoiceSelectionDone: (() -> Unit)? = {},
    onClearInvoiceSelection: (() -> Unit)? = {},
    onIncreaseInvoiceSelection: ((ProductItemResponse) -> Unit)? = {},
    onDecreaseInvoiceSelection: ((ProductItemResponse) -> Unit)? = {},
    onInvoiceSelectionQuantityChange: ((ProductItemResponse, Decimal) -> Unit)? = { _, _ -> },
) {
    // Id of the product whose invoice quantity is being edited.
    val editingQuantityProductId = remember { mutableStateOf<Long?>(null) }

    // Visibility of the sort popup, shared with the content area that shows it.
    val popupSortShow = remember { mutableStateOf(false) }

    // Each view type has its own state, all remembered regardless of the current view, so every
    // view keeps its scroll position when the user switches views.
    val productLazyListState = rememberLazyListState()
    val productLazyGridState = rememberLazyGridState()
    val productLazyTableState = rememberLazyListState()

    val groupLazyListState = rememberLazyListState()

    // Coroutines launched from this scope are cancelled when this content leaves composition.
    val contentScrollScope = rememberCoroutineScope()

    val textFieldStates = rememberTextField()
    // Whether the search field searches groups instead of products.
    val isGroupSearchActive = rememberSaveable { mutableStateOf(false) }
    // Set by toggleGroupSearch and cleared by the reveal effect below. Unlike the search mode, it
    // is not saved across recreation.
    val shouldRevealSelectedGroup = remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    val softwareKeyboardController = LocalSoftwareKeyboardController.current
    val mySnackBar = LocalSnackBarHostState.current

    // Resolved during composition so the top bar can show it as plain text from a click handler.
    val emptyList = stringResource(key = TextKey.empty_list)
    val selectedPreviewProduct = remember { mutableStateOf<ProductItemResponse?>(null) }

    // These headers go with the preview image requests and are rebuilt when the business or
    // financial year changes. Example: businessId 12 is sent as "12".
    val headers = remember(businessId, financialYearId) {
        NetworkHeaders.Builder()
            .set("BusinessId", businessId.toString())
            .set("FinancialId", financialYearId.toString())
            .build()
    }

    // The product is stored before the detail request is made, so the dialog can open straight
    // away on the list image. Keying on the callback keeps the latest request lambda.
    val openProductImagePreview = remember(onProductImagePreviewRequest) {
        { product: ProductItemResponse ->
            selectedPreviewProduct.value = product
            onProductImagePreviewRequest?.invoke(product.id)
        }
    }

    // Leaving the screen reports a dismiss, so preview state held by the caller does not outlive
    // this content.
    DisposableEffect(Unit) {
        onDispose { onProductImagePreviewDismiss?.invoke() }
    }

    // Reading the text here recomposes this content on every edit, which in turn drives the search
    // and group-filter effects below.
    val searchText = textFieldStates.textField.value.text

    // In invoice selection mode only the LIST and GRID views are used; any other view falls back to LIST.
    val effectiveListViewType =
        if (isInvoiceSelectionMode && listViewType !in listOf(ListViewType.LIST, ListViewType.GRID)) {
            ListViewType.LIST
        } else {
            listViewType
        }

    // The keys are state holders rather than their values, so this lambda stays the same across
    // toggles. The current mode is read from inside toggleGroupSearch.
    val onSearchClick = remember(
        isGroupSearchActive,
        textFieldStates,
        softwareKeyboardController,
        focusManager
    ) {
        {
            toggleGroupSearch(
                textFieldStates = textFieldStates,
                softwareKeyboardController = softwareKeyboardController,
                focusManager = focusManager,
                isGroupSearchActiveState = isGroupSearchActive,
                shouldRevealSelectedGroupState = shouldRevealSelectedGroup
            )
        }
    }

    val searchHint =
        if (isGroupSearchActive.value) {
            stringResource(key = TextKey.search_group)
        } else {
            stringResource(key = TextKey.search)
        }

    // Groups to show for the current search text and search mode.
    val filteredGroups = remember(isGroupSearchActive.value, searchText) {
        // The remember is rebuilt when the search text or mode changes. derivedStateOf then
        // recomputes when any snapshot state read inside filterGroups changes.
        derivedStateOf { groupList.filterGroups(searchText, isGroupSearchActive) }
    }

    // Report the search text and whether it targets groups.
    LaunchedEffect(searchText, isGroupSearchActive.value) {
        // This also runs on first composition, so the initial (usually empty) text is reported
        // once.
        onSearchText?.invoke(searchText, isGroupSearchActive.value)
    }

    // One-shot reveal of the selected group once group search is closed.
    LaunchedEffect(
        shouldRevealSelectedGroup.value,
        isGroupSearchActive.value,
        groupId,
        filteredGroups.value.size
    ) {
        // Nothing happens unless a reveal was requested and group search has already closed.
        if (!shouldRevealSelectedGroup.value || isGroupSearchActive.value) return@LaunchedEffect
        // groupId == null scrolls to the leading item (index 0); otherwise the group's row comes
        // one after its index in the group list. A group that is not in the list is not scrolled to.
        val targetGroupIndex = if (groupId != null) {
            val idx = filteredGroups.value.indexOfFirst { it.id == groupId }
            if (idx >= 0) idx + 1 else null
        } else {
            0
        }
        targetGroupIndex?.let { groupLazyListState.ensureItemVisible(it) }
        // Clear the one-shot reveal request.
        shouldRevealSelectedGroup.value = false
    }

    // The column centers the Scaffold, whose width is capped by screenContentMaxWidth.
    Column(
        modifier = paddingEndPortraitTop(
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surface)),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A null bottomSheetContent is replaced with an empty bar.
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth(),
            containerColor = MaterialTheme.colorScheme.background,
            bottomBar = bottomSheetContent ?: {},
            topBar = {
                productContentTopBar(
                    isInvoiceSelectionMode = isInvoiceSelectionMode,
                    onBackClick = onBackClick,
                    hasInvoiceSelection = hasInvoiceSelection,
                    onClearInvoiceSelection = onClearInvoiceSelection,
                    onInvoiceSelectionDone = onInvoiceSelectionDone,
                    selectedIds = selectedIds,
                    productList = productList,
                    includeHidden = includeHidden,
                    onIncludeHiddenChange = onIncludeHiddenChange,
                    canPrintProduct = canPrintProduct,
                    showPrintBottomSheet = showPrintBottomSheet,
                    snackBar = mySnackBar,
                    emptyListExportWarning = emptyList,
                    canExportExcelProduct = canExportExcelProduct,
                    onExportExcelClick = onExportExcelClick,
                    onFutureUpdateClick = onFutureUpdateClick,
                    canUpdateProductPriceList = canUpdateProductPriceList,
                    onUpdatePricesClick = onUpdatePricesClick,
                    canSaveProduct = canSaveProduct,
                    onPinClick = onPinClick,
                    onUnpinClick = onUnpinClick,
                    canEditProduct = canEditProduct,
                    onEditClick = onEditClick,
                    onHideSelectedClick = onHideSelectedClick,
                    onShowSelectedClick = onShowSelectedClick,
                    canDeleteProduct = canDeleteProduct,
                    onDeleteClick = onDeleteClick,
                    editingQuantityProductId = editingQuantityProductId,
                    moreButtonLoading = moreButtonLoading,
                )
            },
            floatingActionButton = {
                productContentFloatingButton(
                    effectiveListViewType = effectiveListViewType,
                    productLazyGridState = productLazyGridState,
                    productLazyListState = productLazyListState,
                    productLazyTableState = productLazyTableState,
                    productList = productList,
                    canSaveProduct = canSaveProduct,
                    onAddButtonClick = onAddButtonClick,
                )
            },
        ) { innerPadding ->
            productContentContent(
                groupList = groupList,
                groupLazyListState = groupLazyListState,
                groupId = groupId,
                searchText = searchText,
                onSearchClick = onSearchClick,
                onGroupItemClick = onGroupItemClick,
                contentScrollScope = contentScrollScope,
                productLazyListState = productLazyListState,
                productLazyGridState = productLazyGridState,
                productLazyTableState = productLazyTableState,
                selectedIds = selectedIds,
                productList = productList,
                listViewType = effectiveListViewType,
                platform = platform,
                isGroupSearchActive = isGroupSearchActive,
                textFieldStates = textFieldStates,
                searchHint = searchHint,
                showBottomSheet = showFilterBottomSheet,
                isInvoiceSelectionMode = isInvoiceSelectionMode,
                popupSortShow = popupSortShow,
                orderColumn = orderColumn,
                onSortItemClick = onSortItemClick,
                onViewChangeClick = onViewChangeClick,
                businessId = businessId,
                financialYearId = financialYearId,
                onItemClick = onItemClick,
                onOpenImagePreview = openProductImagePreview,
                invoiceSelectionItems = invoiceSelectionItems,
                onEditClick = onEditClick,
                onDeleteClick = onDeleteClick,
                onPinClick = onPinClick,
                onUnpinClick = onUnpinClick,
                onShowClick = onShowClick,
                onHideClick = onHideClick,
                canEditProduct = canEditProduct,
                canDeleteProduct = canDeleteProduct,
                canSaveProduct = canSaveProduct,
                onIncreaseInvoiceSelection = onIncreaseInvoiceSelection,
                onDecreaseInvoiceSelection = onDecreaseInvoiceSelection,
                onInvoiceSelectionQuantityChange = onInvoiceSelectionQuantityChange,
                editingQuantityProductId = editingQuantityProductId,
                innerPadding = innerPadding,
            )
        }
    }

    // The preview stays open for as long as a product is selected here, whatever the state of the
    // detail request.
    selectedPreviewProduct.value?.let { selectedProduct ->
        // Use the detail response only when it belongs to the selected product.
        val detailOperation = (productImagePreviewState as? State.Success<ProductOperationRequest>)
            ?.data
            ?.takeIf { operation ->
                operation.productId == selectedProduct.id
            }
        // Images are sorted by their order value, and nameless images are dropped, so indexes
        // count only the named images.
        val orderedObjectNames =
            detailOperation
                ?.images
                ?.sortedBy { image -> image.order }
                ?.mapNotNull { image -> image.name }
                .orEmpty()
        // This is the image name from the list item, matched against the detail names to pick the
        // start index.
        val selectedObjectName = selectedProduct.imageName

        val detailedImageUrls = detailOperation
            ?.let { operation ->
                buildProductImageUrls(operation)
            }
            .orEmpty()

        // Without detail image URLs, show the product's list image alone.
        // The preview starts at the selected product's image, found by its name in the ordered detail images.
        val paginationImageUrl = productImageUrl(selectedProduct)
        // This also covers a detail response that is still loading, has failed, or belongs to an
        // earlier product.
        val previewImageUrls = detailedImageUrls.ifEmpty {
            listOf(paginationImageUrl)
        }
        // indexOf gives -1 when the name is absent, and that falls back to 0. Example: ordered
        // names [a, b, c] with a selected name of b start at index 1. While detail is still
        // loading, the name list is empty, so the index is 0, which matches the single list image.
        val initialPreviewIndex = orderedObjectNames
            .indexOf(selectedObjectName)
            .takeIf { index -> index >= 0 }
            ?: 0

        // Keying on the URL list rebuilds the dialog when the detail images replace the single
        // list image. Otherwise the dialog would keep the state it opened with, and the new
        // initialIndex would not take effect.
        key(previewImageUrls) {
            ImagePreviewDialog(
                imageUrls = previewImageUrls,
                initialIndex = initialPreviewIndex,
                headers = headers,
                onDismiss = {
                    selectedPreviewProduct.value = null
                    onProductImagePreviewDismiss?.invoke()
                },
            )
        }
    }
}
