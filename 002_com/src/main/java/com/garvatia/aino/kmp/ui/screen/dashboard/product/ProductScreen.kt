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
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.foundation.layout.BoxScope
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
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
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.ui.unit.dp
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.platform.getPlatform
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import com.garvatia.aino.kmp.ui.model.TableColumn
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.Dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.MagnifyingGlass
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.utils.AppConfig
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Minus
import com.adamglin.phosphoricons.bold.Plus
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.utils.formatDecimal
import androidx.compose.material3.Surface
import androidx.compose.ui.graphics.vector.ImageVector
import com.adamglin.phosphoricons.regular.CheckSquare
import com.adamglin.phosphoricons.regular.Eye
import com.adamglin.phosphoricons.regular.EyeSlash
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.PushPin
import com.adamglin.phosphoricons.regular.PushPinSlash
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.kmp.ui.model.PopUpItem
import androidx.compose.ui.text.input.TextFieldValue
import com.garvatia.aino.data.model.ProductBulkPriceChangeType
import com.garvatia.aino.data.model.ProductBulkPriceMode
import com.garvatia.aino.data.model.ProductBulkPriceUpdateRequest
import com.garvatia.aino.kmp.ui.component.AinoModalBottomSheet
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.utils.CurrencyHelper
import org.koin.compose.koinInject
import androidx.compose.runtime.getValue
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.ProductMultiIdRequest
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.DialogType
import com.garvatia.aino.kmp.ui.screen.dialog.ConfirmDialog
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.viewmodel.ProductViewModel
import org.koin.compose.viewmodel.koinViewModel
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.InventoryType
import com.garvatia.aino.data.model.ProductType
import com.garvatia.aino.kmp.ui.component.DropdownProductType
import com.garvatia.aino.kmp.ui.component.GroupTreeFilterRow
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.columns.ProductFilter
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.tooling.preview.Preview
import com.adamglin.phosphoricons.regular.XCircle
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.navigation.NavHostController
import com.garvatia.aino.kmp.ui.model.InvoiceProductSelectionResult
import com.garvatia.aino.kmp.ui.model.toPersistableString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.offset
import com.adamglin.phosphoricons.bold.Check
import com.adamglin.phosphoricons.bold.SelectionSlash
import com.adamglin.phosphoricons.regular.ArrowsClockwise
import com.adamglin.phosphoricons.regular.Barcode
import com.adamglin.phosphoricons.regular.MicrosoftExcelLogo
import com.adamglin.phosphoricons.regular.Printer
import com.adamglin.phosphoricons.regular.SelectionAll
import com.adamglin.phosphoricons.regular.SelectionSlash as RegularSelectionSlash
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.theme.CustomColor
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.AddFloatingButton
import com.garvatia.aino.kmp.ui.component.isScrollingUp
import androidx.compose.foundation.layout.RowScope
import com.adamglin.phosphoricons.regular.X
import com.garvatia.aino.kmp.ui.component.RowColumnCheckBoxContent
import com.garvatia.aino.kmp.ui.component.RowColumnIconContent
import com.garvatia.aino.kmp.ui.component.RowColumnImageContent
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.model.columns.ProductColumn
import com.garvatia.aino.platform.productLogo
import com.garvatia.aino.platform.serviceLogo
import androidx.compose.foundation.border
import androidx.compose.material3.Text
import coil3.compose.AsyncImage
import coil3.compose.LocalPlatformContext
import coil3.network.httpHeaders
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.garvatia.aino.kmp.ui.utils.stringResourceValue
import androidx.compose.foundation.layout.ColumnScope
import com.adamglin.phosphoricons.regular.DotsThreeOutline
import com.garvatia.aino.data.model.ProductBulkPriceTargetRequest
import com.garvatia.aino.data.model.ProductBulkPriceTargetType
import com.garvatia.aino.kmp.ui.component.AinoBottomSheetDismissAction
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import androidx.compose.material3.Checkbox
import androidx.compose.material3.RadioButton
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Percent
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.MoneyTextField
import com.garvatia.aino.kmp.ui.component.SelectionFilterChip
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.setValue
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.LocalBusinessNavController
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.extentions.HandlePagingError
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.extentions.Result
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.HandleExcelState
import com.garvatia.aino.kmp.ui.component.HandlePrintState
import com.garvatia.aino.kmp.ui.model.InvoiceProductSelectionRequest
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.toInvoiceProductSelectionRequestOrNull
import com.garvatia.aino.kmp.ui.model.toInvoiceProductSelectionResultJson
import com.garvatia.aino.kmp.ui.utils.defaultListViewTypeForPlatform
import com.garvatia.aino.kmp.ui.utils.idSaver
import com.garvatia.aino.platform.PlatformBackHandler
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.kmp.ui.component.isLessThanOrEqualTo
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.data.model.PrintColumn
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.data.model.ProductIdRequest
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet
import com.garvatia.aino.kmp.ui.component.RowContent
import sh.calvin.reorderable.ReorderableCollectionItemScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import com.adamglin.phosphoricons.duotone.MagnifyingGlass
import com.adamglin.phosphoricons.duotone.Package
import com.garvatia.aino.kmp.ui.component.FilterButton
import com.garvatia.aino.kmp.ui.component.ShowButton
import com.garvatia.aino.kmp.ui.component.SortDropDown
import com.garvatia.aino.kmp.ui.model.columns.ProductSort
import androidx.compose.ui.layout.ContentScale
import com.garvatia.aino.platform.getProductLogo
import com.garvatia.aino.platform.getServiceLogo
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.rememberScrollState
import com.garvatia.aino.kmp.ui.component.ScrollColumn

/**
 * Lays out the product screen from the values and callbacks it is given and keeps only view state
 * of its own: the scroll positions, the search field and its mode, the product whose image preview
 * is open and the product whose invoice quantity is being edited. Every user action leaves through
 * a callback. ProductScreen passes its arguments by position, so reordering these parameters
 * changes what each argument binds to there. The defaults let the content be composed with nothing
 * but the two paging lists.
 */
@Composable
fun ProductContent(
    productList: LazyPagingItems<ProductItemResponse>,
    groupList: LazyPagingItems<GroupItemResponse>,
    selectedIds: SnapshotStateList<Long> = mutableStateListOf(),
    businessId: Long = 0L,
    financialYearId: Long = 0L,
    listViewType: ListViewType = ListViewType.LIST,
    orderColumn: ProductOrderColumn = ProductOrderColumn.ID_DESC,
    groupId: Long? = null,
    canSaveProduct: Boolean = true,
    canEditProduct: Boolean = true,
    canDeleteProduct: Boolean = true,
    canPrintProduct: Boolean = true,
    canExportExcelProduct: Boolean = true,
    canUpdateProductPriceList: Boolean = true,
    includeHidden: Boolean = false,
    showFilterBottomSheet: MutableState<Boolean> = mutableStateOf(false),
    showPrintBottomSheet: MutableState<Boolean> = mutableStateOf(false),
    moreButtonLoading: Boolean = false,
    onSearchText: ((searchText: String, isFromGroup: Boolean) -> Unit) = { _, _ -> },
    onGroupItemClick: ((id: Long?) -> Unit) = {},
    onViewChangeClick: ((ListViewType) -> Unit) = {},
    onSortItemClick: ((ProductOrderColumn) -> Unit) = {},
    onBackClick: (() -> Unit) = {},
    onItemClick: ((data: ProductItemResponse) -> Unit) = {},
    onAddButtonClick: (() -> Unit) = {},
    onEditClick: ((id: Long) -> Unit) = {},
    onDeleteClick: ((id: Long) -> Unit) = {},
    onExportExcelClick: (() -> Unit) = {},
    onUpdatePricesClick: (() -> Unit) = {},
    onFutureUpdateClick: (() -> Unit) = {},
    onPinClick: ((ProductItemResponse) -> Unit) = {},
    onUnpinClick: ((ProductItemResponse) -> Unit) = {},
    onShowClick: ((ProductItemResponse) -> Unit) = {},
    onHideClick: ((ProductItemResponse) -> Unit) = {},
    onShowSelectedClick: ((Collection<Long>) -> Unit) = {},
    onHideSelectedClick: ((Collection<Long>) -> Unit) = {},
    onIncludeHiddenChange: ((Boolean) -> Unit) = {},
    bottomSheetContent: (@Composable () -> Unit) = {},
    platform: Platform = Platform.UNKNOW,
    isInvoiceSelectionMode: Boolean = false,
    hasInvoiceSelection: Boolean = false,
    invoiceSelectionItems: Map<Long, InvoiceProductSelectionItem> = emptyMap(),
    productImagePreviewState: State<ProductOperationRequest> = State.Empty,
    onProductImagePreviewRequest: ((Long) -> Unit) = {},
    onProductImagePreviewDismiss: (() -> Unit) = {},
    onInvoiceSelectionDone: (() -> Unit) = {},
    onClearInvoiceSelection: (() -> Unit) = {},
    onIncreaseInvoiceSelection: ((ProductItemResponse) -> Unit) = {},
    onDecreaseInvoiceSelection: ((ProductItemResponse) -> Unit) = {},
    onInvoiceSelectionQuantityChange: ((ProductItemResponse, Decimal) -> Unit) = { _, _ -> },
) {
    // Id of the product whose invoice quantity is being edited.
    val editingQuantityProductId = remember { mutableStateOf<Long?>(null) }

    // Open flag of the sort and view dropdown. The show button in the search row sets it to true,
    // and SortDropDown receives this same state object.
    val popupSortShow = remember { mutableStateOf(false) }

    // One scroll state per layout: the list state serves LIST and TABLE_VERTICAL, the grid state
    // serves GRID and the table state serves TABLE, as productContentAddButton picks them. A group
    // click scrolls all three back to the first item through scrollProductListToTop, not only the
    // one that is on screen.
    val productLazyListState = rememberLazyListState()
    val productLazyGridState = rememberLazyGridState()
    val productLazyTableState = rememberLazyListState()

    // Scroll state of the group chip row. The reveal effect below scrolls it to bring the selected
    // group into view after group search closes.
    val groupLazyListState = rememberLazyListState()

    // Scope bound to this composition; the scroll to the top that follows a group click is
    // launched in it and is cancelled if the content leaves composition.
    val contentScrollScope = rememberCoroutineScope()

    // Holds the search text, its error and its focus requester. The same field serves product
    // search and group search; isGroupSearchActive decides which filter the text is reported to,
    // and toggling the mode focuses the field or empties it.
    val textFieldStates = rememberTextField()
    // Whether the search field searches groups instead of products.
    val isGroupSearchActive = rememberSaveable { mutableStateOf(false) }
    // Request flag for a one-shot reveal: productContentToggleGroupSearch sets it when group
    // search closes, and the reveal effect clears it after scrolling.
    val shouldRevealSelectedGroup = remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    val softwareKeyboardController = LocalSoftwareKeyboardController.current
    val mySnackBar = LocalSnackBarHostState.current

    // Text of the warning snackbar shown when print or Excel export is chosen while the product
    // list has no items.
    val emptyList = stringResource(key = TextKey.empty_list)
    // While non-null, the image preview dialog at the end of this function is shown for this
    // product; openProductImagePreview sets it and the dialog's dismiss clears it.
    val selectedPreviewProduct = remember { mutableStateOf<ProductItemResponse?>(null) }

    // Headers sent with each preview image request, built once per pair of business id and
    // financial year id; the list and grid rows build the same two headers for their own image
    // requests.
    val headers = remember(businessId, financialYearId) {
        NetworkHeaders.Builder()
            .set("BusinessId", businessId.toString())
            .set("FinancialId", financialYearId.toString())
            .build()
    }

    // Marks the product as previewed before asking the caller to load its detail, so the dialog
    // opens at once with the list image and later moves to the detail images when a Success for
    // the same product arrives.
    val openProductImagePreview = remember(onProductImagePreviewRequest) {
        { product: ProductItemResponse ->
            selectedPreviewProduct.value = product
            onProductImagePreviewRequest?.invoke(product.id)
        }
    }

    // When the content leaves composition the caller is told to drop its preview state, so a
    // detail loaded for an old preview is not picked up when the screen is shown again.
    DisposableEffect(Unit) {
        onDispose { onProductImagePreviewDismiss?.invoke() }
    }

    // Read on each recomposition from the field state, so the filtered groups and the search
    // effect below follow every keystroke.
    val searchText = textFieldStates.textField.value.text

    // In invoice selection mode only the LIST and GRID views are used; any other view falls back to LIST.
    val effectiveListViewType =
        if (isInvoiceSelectionMode && listViewType !in listOf(ListViewType.LIST, ListViewType.GRID)) {
            ListViewType.LIST
        } else {
            listViewType
        }

    // Remembered so the group row gets the same toggle lambda across recompositions. The reveal
    // flag is captured as well; it is a remembered state object, so the captured reference stays
    // valid.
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

    // The placeholder tells the user which of the two searches the field currently drives.
    val searchHint =
        if (isGroupSearchActive.value) {
            stringResource(key = TextKey.search_group)
        } else {
            stringResource(key = TextKey.search)
        }

    // Groups to show for the current search text and search mode.
    val filteredGroups = remember(isGroupSearchActive.value, searchText) {
        // The remember block is rebuilt when the mode or the text changes; inside it,
        // derivedStateOf recomputes when state read by productContentVisibleGroups changes, such
        // as the loaded group snapshot. Only the size of the result is read in this function, as a
        // key of the reveal effect.
        derivedStateOf { groupList.filterGroups(searchText, isGroupSearchActive) }
    }

    // Report the search text and whether it targets groups.
    LaunchedEffect(searchText, isGroupSearchActive.value) {
        // Runs once on first composition with the starting text, then again on each text or mode
        // change. ProductScreen turns the report into applyProductSearch, which clears whichever
        // of the two search filters is not in use.
        onSearchText?.invoke(searchText, isGroupSearchActive.value)
    }

    // One-shot reveal of the selected group once group search is closed.
    LaunchedEffect(
        shouldRevealSelectedGroup.value,
        isGroupSearchActive.value,
        groupId,
        filteredGroups.value.size
    ) {
        // Nothing to do unless a reveal was requested and the field is back in product search;
        // while group search is open the row shows groups narrowed by the query.
        if (!shouldRevealSelectedGroup.value || isGroupSearchActive.value) return@LaunchedEffect
        // groupId == null scrolls to the leading item (index 0); otherwise the group's row comes
        // one after its index in the group list. A group that is not in the list is not scrolled to.
        val targetGroupIndex = if (groupId != null) {
            val idx = filteredGroups.value.indexOfFirst { it.id == groupId }
            if (idx >= 0) idx + 1 else null
        } else {
            0
        }
        // Scrolls only when needed: with groupId 7 found at index 2 of the filtered groups, item 3
        // of the row is brought into view, and the row stays put if that item is already visible.
        // The flag below is cleared whether or not a target was found, so a group that is not
        // loaded is not looked for again.
        targetGroupIndex?.let { groupLazyListState.ensureItemVisible(it) }
        // Clear the one-shot reveal request.
        shouldRevealSelectedGroup.value = false
    }

    // The outer column paints the surface colour across the whole window and centers the Scaffold,
    // whose width screenContentMaxWidth caps, so wide windows get side margins in the surface
    // colour.
    Column(
        modifier = paddingEndPortraitTop(
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surface)),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // ProductScreen passes its filter sheet, print sheet and delete dialog as
        // bottomSheetContent, so they are composed in the Scaffold's bottom bar slot. The top bar,
        // the add button and the body are each built by their own helper.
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
                    mySnackBar = mySnackBar,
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
                    editingQuantityProductIdDelegate = editingQuantityProductId,
                    moreButtonLoading = moreButtonLoading,
                )
            },
            floatingActionButton = {
                productContentAddButton(
                    effectiveListViewType = effectiveListViewType,
                    productGridState = productLazyGridState,
                    productListState = productLazyListState,
                    productTableState = productLazyTableState,
                    productList = productList,
                    canSaveProduct = canSaveProduct,
                    onAddButtonClick = onAddButtonClick,
                )
            },
        ) { innerPadding ->
            productContentBody(
                groupList = groupList,
                groupLazyListState = groupLazyListState,
                groupId = groupId,
                searchQuery = searchText,
                toggleGroupSearch = onSearchClick,
                onGroupItemClick = onGroupItemClick,
                contentScrollScope = contentScrollScope,
                productLazyListState = productLazyListState,
                productLazyGridState = productLazyGridState,
                productLazyTableState = productLazyTableState,
                selectedIds = selectedIds,
                productList = productList,
                effectiveListViewType = effectiveListViewType,
                platform = platform,
                isGroupSearchActive = isGroupSearchActive,
                searchTextField = textFieldStates,
                searchPlaceholder = searchHint,
                showFilterBottomSheet = showFilterBottomSheet,
                isInvoiceSelectionMode = isInvoiceSelectionMode,
                popupSortShow = popupSortShow,
                orderColumn = orderColumn,
                onSortItemClick = onSortItemClick,
                onViewChangeClick = onViewChangeClick,
                businessId = businessId,
                financialYearId = financialYearId,
                onItemClick = onItemClick,
                openProductImagePreview = { product -> openProductImagePreview(product) },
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
                paddingValue = innerPadding,
            )
        }
    }

    // The preview block exists only while a product is chosen. The detail state may still be
    // loading or may belong to an earlier product; both cases fall back to the list image.
    selectedPreviewProduct.value?.let { selectedProduct ->
        // Use the detail response only when it belongs to the selected product.
        val detailOperation = (productImagePreviewState as? State.Success<ProductOperationRequest>)
            ?.data
            ?.takeIf { operation ->
                operation.productId == selectedProduct.id
            }
        // Image names in display order, sorted and filtered exactly as buildProductImageUrls does
        // it, so name i here and URL i in detailedImageUrls refer to the same image.
        val orderedObjectNames =
            detailOperation
                ?.images
                ?.sortedBy { image -> image.order }
                ?.mapNotNull { image -> image.name }
                .orEmpty()
        // The list row's image identifier, looked up among the detail names to choose the page the
        // preview opens on.
        val selectedObjectName = selectedProduct.imageName

        // Empty while no matching detail exists, which makes the fallback below use the single
        // list image.
        val detailedImageUrls = detailOperation
            ?.let { operation ->
                buildProductImageUrls(operation)
            }
            .orEmpty()

        // Without detail image URLs, show the product's list image alone.
        // The preview starts at the selected product's image, found by its name in the ordered detail images.
        val paginationImageUrl = productImageUrl(selectedProduct)
        val previewImageUrls = detailedImageUrls.ifEmpty {
            listOf(paginationImageUrl)
        }
        // Example: names [a, b, c] with the list image b give index 1; when the list image is not
        // among them, indexOf returns -1 and the preview starts at 0. With the single fallback URL
        // the names are empty, so the index is 0.
        val initialPreviewIndex = orderedObjectNames
            .indexOf(selectedObjectName)
            .takeIf { index -> index >= 0 }
            ?: 0

        // Keyed on the URL list so the dialog is recreated when the single list image is replaced
        // by the detail images, opening again at initialPreviewIndex instead of keeping its
        // earlier page.
        key(previewImageUrls) {
            ImagePreviewDialog(
                imageUrls = previewImageUrls,
                initialImageIndex = initialPreviewIndex,
                imageRequestHeaders = headers,
                onDismissRequest = {
                    selectedPreviewProduct.value = null
                    onProductImagePreviewDismiss?.invoke()
                },
            )
        }
    }
}

/**
 * Shared by the menu box and its icon button, so a row keeps the same width whether the button is
 * shown or hidden during a selection.
 */
private val PRODUCT_ITEM_MENU_BUTTON_SIZE = 40.dp

/**
 * Round, half transparent black button with a white magnifier, laid over the grid card's image
 * corner when preview is enabled. It only reports clicks and shows a hand pointer on hover.
 */
@Composable
private fun ProductImagePreviewButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Box(
        modifier = modifier
            .size(40.dp)
            .clip(CircleShape)
            .background(Color.Black.copy(alpha = 0.45f))
            .clickable(onClick = onClick)
            .pointerHoverIcon(PointerIcon.Hand),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = PhosphorIcons.Regular.MagnifyingGlass,
            contentDescription = stringResource(TextKey.crop_zoom),
            modifier = Modifier.size(22.dp),
            tint = Color.White,
        )
    }
}

/**
 * Address of one product image on the API; product 12 with imageName 3 gives
 * product_image?product_id=12&image=3 after the API base. Used as the only preview image while the
 * detail images are unknown.
 */
private fun productImageUrl(item: ProductItemResponse): String {
    return "${AppConfig.API_URL}user/business/financial_year/product/product_image?product_id=${item.id}&image=${item.imageName}"
}

// The URLs of a product's named images, in their order, built like productImageUrl.
internal fun buildProductImageUrls(operation: ProductOperationRequest): List<String> =
    operation.images
        .sortedBy { image -> image.order }
        .mapNotNull { image -> image.name }
        .map { name ->
            "${AppConfig.API_URL}user/business/financial_year/product/product_image?product_id=${operation.productId}&image=$name"
        }

/**
 * Three-dot menu of a list or grid row. The 40dp box is laid out even when the button is hidden,
 * and the popup is expanded only while the button is visible and showMenu is true, so starting a
 * selection hides an open menu without changing showMenu.
 */
@Composable
private fun ProductItemMoreMenu(
    modifier: Modifier = Modifier,
    visible: Boolean,
    showMenu: MutableState<Boolean>,
    menuItems: List<PopUpMenuItem>,
) {
    Box(
        modifier = modifier.size(PRODUCT_ITEM_MENU_BUTTON_SIZE),
        contentAlignment = Alignment.Center,
    ) {
        if (visible) {
            // An unspecified minimum interactive size lets the IconButton stay at 40dp instead of
            // being enlarged to the material touch target.
            CompositionLocalProvider(
                LocalMinimumInteractiveComponentSize provides Dp.Unspecified,
            ) {
                IconButton(
                    onClick = { showMenu.value = true },
                    modifier = Modifier.size(PRODUCT_ITEM_MENU_BUTTON_SIZE),
                ) {
                    Icon(
                        imageVector = Icons.Default.MoreVert,
                        contentDescription = null,
                    )
                }
            }
        }
        val expanded = visible && showMenu.value
        // Remembered per showMenu state so MyPopupMenu receives the same dismiss lambda across
        // recompositions.
        val onDismiss = remember(showMenu) { { showMenu.value = false } }
        MyPopupMenu(
            psItems = menuItems,
            expanded = expanded,
            onDismiss = onDismiss,
        )
    }
}

// Plus button, tappable quantity text with its edit menu, and minus button in one row.
@Composable
private fun ProductSelectionQuantityControl(
    modifier: Modifier = Modifier,
    quantity: Decimal,
    isEditing: Boolean,
    onEdit: () -> Unit,
    onDismiss: () -> Unit,
    onQuantityChange: (Decimal) -> Unit,
    onIncrease: () -> Unit,
    onDecrease: () -> Unit,
    unitName: String,
    platform: Platform,
) {
    // The middle box takes weight with fill false: it shrinks before the two round buttons when
    // the row is tight, but does not stretch wider than its 40dp minimum or its text needs.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SelectionQuantityButton(
            icon = PhosphorIcons.Bold.Plus,
            containerColor = LocalColorScheme.current.oliveGreenContainer,
            contentColor = LocalColorScheme.current.onOliveGreenContainer,
            onClick = onIncrease,
        )
        // The quantity text and its editing menu share this box, so the menu is positioned at the
        // number.
        Box(
            modifier = Modifier
                .weight(1f, fill = false)
                .widthIn(min = 40.dp)
        ) {
            BasicText(
                // Negative quantities are shown as zero.
                text = quantity.coerceAtLeast(Decimal.ZERO).formatDecimal(),
                modifier = Modifier
                    .widthIn(min = 40.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(onClick = onEdit)
                    .pointerHoverIcon(PointerIcon.Hand)
                    .padding(horizontal = 2.dp, vertical = 4.dp),
                style = MaterialTheme.typography.titleSmall.copy(
                    color = MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Center,
                ),
                maxLines = 1,
                autoSize = TextAutoSize.StepBased(
                    minFontSize = 6.sp,
                    maxFontSize = MaterialTheme.typography.titleSmall.fontSize,
                ),
            )
            // Receives the editing flag that shows it, the current quantity and unit, and reports
            // closing and a typed quantity through onDismiss and onQuantityChange; tapping the
            // number calls onEdit, which the rows turn into editingQuantityProductId.
            ProductSelectionQuantityMenu(
                isEditing,
                quantity,
                unitName,
                platform,
                onDismiss,
                onQuantityChange,
            )
        }
        SelectionQuantityButton(
            icon = PhosphorIcons.Bold.Minus,
            containerColor = LocalColorScheme.current.rosewoodContainer,
            contentColor = LocalColorScheme.current.onRosewoodContainer,
            onClick = onDecrease,
        )
    }
}

// Circular button that changes the selected quantity.
@Composable
private fun SelectionQuantityButton(
    icon: ImageVector,
    containerColor: Color,
    contentColor: Color,
    onClick: () -> Unit
) {
    Surface(
        shape = CircleShape,
        color = containerColor
    ) {
        // The surface draws the coloured circle; the IconButton inside keeps its own size and
        // click handling.
        IconButton(onClick = onClick) {
            Icon(imageVector = icon, contentDescription = null, tint = contentColor)
        }
    }
}

// Builds the popup menu entries for a product row: select (only when showSelectItem),
// pin or unpin, show or hide, edit and delete, each gated by its permission flag and
// wired to its click callback.

@Composable
private fun productPopupMenuItems(
    item: ProductItemResponse,
    selectedIds: SnapshotStateList<Long>,
    onEditClick: (Long) -> Unit,
    onDeleteClick: (Long) -> Unit,
    onPinClick: (ProductItemResponse) -> Unit,
    onUnpinClick: (ProductItemResponse) -> Unit,
    onShowClick: (ProductItemResponse) -> Unit,
    onHideClick: (ProductItemResponse) -> Unit,
    canEditProduct: Boolean = true,
    canDeleteProduct: Boolean = true,
    canPinProduct: Boolean = true,
    showSelectItem: Boolean = true,
): List<PopUpMenuItem> {
    // Built as a list of nullable entries because the PopUpMenuItem form with a show flag returns
    // null when show is false; filterNotNull drops those. The id numbers 1 to 5 become each
    // entry's order.
    return buildList<PopUpMenuItem?> {
        if (showSelectItem) {
            add(
                PopUpMenuItem(
                    id = 1,
                    item = PopUpItem.SELECT,
                    label = stringResource(TextKey.select),
                    icon = PhosphorIcons.Regular.CheckSquare,
                    iconColor = MaterialTheme.colorScheme.onSurface,
                    labelColor = MaterialTheme.colorScheme.onSurface,
                    onClick = remember(selectedIds, item) {
                        {
                            // Adding the first id starts selection mode in every row, because rows
                            // show checkboxes and hide their menus once selectedIds is not empty;
                            // the check keeps the id from being added twice.
                            if (item.id !in selectedIds) selectedIds.add(item.id)
                        }
                    }
                )
            )
        }
        // Pin and unpin share one slot: label, icon and action follow item.isPinned of the item
        // this menu was built for.
        add(
            PopUpMenuItem(
                id = 2,
                item = if (item.isPinned) PopUpItem.UNPIN else PopUpItem.PIN,
                label = if (item.isPinned) {
                    stringResource(TextKey.unpin)
                } else {
                    stringResource(TextKey.pin)
                },
                icon = if (item.isPinned) {
                    PhosphorIcons.Regular.PushPinSlash
                } else {
                    PhosphorIcons.Regular.PushPin
                },
                iconColor = MaterialTheme.colorScheme.onSurface,
                labelColor = MaterialTheme.colorScheme.onSurface,
                // Hidden products can still be unpinned, but not pinned
                show = canPinProduct && (!item.isHidden || item.isPinned),
                onClick = remember(item, onUnpinClick, onPinClick) {
                    {
                        // The item is a remember key, so after a refresh delivers a new item
                        // object the lambda is rebuilt and reads the new isPinned.
                        if (item.isPinned) onUnpinClick(item)
                        else onPinClick(item)
                    }
                }
            )
        )
        // Show and hide share one slot and follow item.isHidden; they are gated by the pin
        // permission, which the callers fill from canSaveProduct.
        add(
            PopUpMenuItem(
                id = 3,
                item = if (item.isHidden) PopUpItem.SHOW else PopUpItem.HIDE,
                label = if (item.isHidden) {
                    stringResource(TextKey.show_item)
                } else {
                    stringResource(TextKey.hide_item)
                },
                icon = if (item.isHidden) {
                    PhosphorIcons.Regular.Eye
                } else {
                    PhosphorIcons.Regular.EyeSlash
                },
                iconColor = MaterialTheme.colorScheme.onSurface,
                labelColor = MaterialTheme.colorScheme.onSurface,
                show = canPinProduct,
                onClick = remember(item, onShowClick, onHideClick) {
                    {
                        if (item.isHidden) onShowClick(item)
                        else onHideClick(item)
                    }
                }
            )
        )
        // Edit and delete pass only the product id; the screen decides whether a route or the
        // delete dialog follows.
        add(
            PopUpMenuItem(
                id = 4,
                item = PopUpItem.EDIT,
                label = stringResource(TextKey.edit),
                icon = PhosphorIcons.Regular.PencilSimple,
                iconColor = MaterialTheme.colorScheme.onSurface,
                labelColor = MaterialTheme.colorScheme.onSurface,
                show = canEditProduct,
                onClick = remember(onEditClick, item) {
                    {
                        onEditClick(item.id)
                    }
                }
            )
        )
        add(
            PopUpMenuItem(
                id = 5,
                item = PopUpItem.DELETE,
                label = stringResource(TextKey.delete),
                icon = PhosphorIcons.Regular.Trash,
                iconColor = MaterialTheme.colorScheme.error,
                labelColor = MaterialTheme.colorScheme.error,
                show = canDeleteProduct,
                onClick = remember(onDeleteClick, item) {
                    {
                        onDeleteClick(item.id)
                    }
                }
            )
        )
    }.filterNotNull()
}

/**
 * Bottom sheet for changing the prices of the selected products in bulk.
 */
@Composable
private fun UpdateProductPricesBottomSheet(
    visible: Boolean,
    resetKey: Int,
    isDataLoading: Boolean,
    isSubmitLoading: Boolean,
    selectedProductIds: List<Long>,
    priceListItems: SnapshotStateList<SimpleListItem>,
    onDismiss: () -> Unit,
    onSubmit: (ProductBulkPriceUpdateRequest) -> Unit,
) {
    // Resolved through Koin; it formats the amount field's text after each decimal change of the
    // money field.
    val currencyHelper = koinInject<CurrencyHelper>()
    val valueField = rememberTextField()
    // Form state of the sheet. It is kept while the sheet is hidden, and the reset effect below
    // puts it back to percentage, increase and not based on purchase each time resetKey changes.
    val selectedMode = remember { mutableStateOf(ProductBulkPriceMode.PERCENTAGE) }
    val changeType = remember { mutableStateOf(ProductBulkPriceChangeType.INCREASE) }
    val basedOnPurchase = remember { mutableStateOf(false) }
    val selectedOperation = remember { mutableStateOf<SimpleListItem?>(null) }
    // Choices of the operation dropdown: the sales price and purchase price entries first, then
    // one entry per price list, rebuilt by the effect below.
    val operationItems = remember { mutableStateListOf<SimpleListItem>() }

    val salesPriceLabel = stringResource(TextKey.sales_price)
    val purchasePriceLabel = stringResource(TextKey.purchase_price)
    val percentModeLabel = stringResource(TextKey.percent)
    val amountModeLabel = stringResource(TextKey.amount)
    val operationLabel = stringResource(TextKey.operation)
    val basedOnPurchaseLabel = stringResource(TextKey.based_on_purchase_price)
    val valuePlaceholder = stringResource(TextKey.percent)
    val amountPlaceholder = stringResource(TextKey.amount)
    val increasePlaceholder = stringResource(TextKey.increase)
    val decreasePlaceholder = stringResource(TextKey.decrease)
    val sheetTitle = stringResource(TextKey.change_price)
    val valueRequiredMessage = stringResource(TextKey.a_valid_value_required)
    val platform = getPlatform()

    // Rebuilt when the number of price lists changes, when either label changes, or on a reset.
    // Example: with price lists A and B the choices are sales price (-1), purchase price (-2), A
    // and B; the negative ids are how submitProductPrices tells the two fixed targets from a price
    // list.
    LaunchedEffect(priceListItems.size, salesPriceLabel, purchasePriceLabel, resetKey) {
        operationItems.clear()
        operationItems.add(SimpleListItem(id = -1L, key = "SALES_PRICE", name = salesPriceLabel))
        operationItems.add(SimpleListItem(id = -2L, key = "PURCHASE_PRICE", name = purchasePriceLabel))
        priceListItems.forEach { priceItem ->
            operationItems.add(
                SimpleListItem(
                    id = priceItem.id,
                    key = priceItem.key,
                    name = priceItem.name,
                )
            )
        }
        // Selects the sales price entry, which is added first on every run, so each rebuild or
        // reset leaves a valid operation selected.
        selectedOperation.value = operationItems.firstOrNull()
    }

    // Clears the value and its error along with the choices; the selected operation is reset by
    // the effect above, which shares this key.
    LaunchedEffect(resetKey) {
        selectedMode.value = ProductBulkPriceMode.PERCENTAGE
        changeType.value = ProductBulkPriceChangeType.INCREASE
        basedOnPurchase.value = false
        valueField.textField.value = TextFieldValue("")
        valueField.error.value = ""
    }

    // Selecting the purchase price operation turns off "based on purchase price".
    LaunchedEffect(selectedOperation.value) {
        if (selectedOperation.value?.key == "PURCHASE_PRICE") {
            basedOnPurchase.value = false
        }
    }

    // While the price lists load or a request is in flight, the chips, radio buttons, checkbox and
    // submit button ignore input.
    val isInputDisabled = isDataLoading || isSubmitLoading
    // The sheet shows while visible is true; onDismissed reports closing, and the content receives
    // a dismiss action used by the app bar's navigation button and by submit when no product is
    // selected.
    AinoModalBottomSheet(
        visible = visible,
        onDismissed = onDismiss,
        containerColor = MaterialTheme.colorScheme.surface,
        content = { dismissAction ->
            UpdateProductPricesSheetContent(sheetTitle, operationLabel, isDataLoading, operationItems, valueField, platform, amountPlaceholder, currencyHelper, valuePlaceholder, isInputDisabled, selectedProductIds, valueRequiredMessage, onSubmit, isSubmitLoading, selectedOperation, selectedMode, changeType, basedOnPurchase, percentModeLabel, amountModeLabel, basedOnPurchaseLabel, increasePlaceholder, decreasePlaceholder, dismissAction)
        },
    )
}

/**
 * Confirm dialog for deleting one or more products. Confirm calls viewModel.deleteProduct with the
 * request, and the dialog then follows the view model's delete state: a spinner while loading,
 * closing on success or error. ProductScreen passes its own view model, so this dialog watches the
 * same state object as the screen.
 */
@Composable
private fun DeleteProductDialog(
    showDialog: MutableState<Boolean> = mutableStateOf(false),
    productMultiIdRequest: ProductMultiIdRequest,
    viewModel: ProductViewModel = koinViewModel(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    onDone: () -> Unit = {}
) {
    // Saveable, so the spinner survives a configuration change while the delete request is
    // running.
    val isButtonLoading = rememberSaveable { mutableStateOf(false) }

    // Use pluralized key with count - if multiple, use plural form; if single, use singular
    val productMessage = if (productMultiIdRequest.list.size > 1) {
        stringResource(
            com.garvatia.aino.i18n.TextKey.value_value_items,
            productMultiIdRequest.list.size,
            stringResource(com.garvatia.aino.i18n.TextKey.product_service)
        )
    } else {
        stringResource(com.garvatia.aino.i18n.TextKey.product_service)
    }

    // Read through the delegate, so a new delete state from the view model recomposes the dialog
    // and re-keys the effect below.
    val deleteProductData by viewModel.deleteProductData
    val deleteSelectedProductPrint = com.garvatia.aino.i18n.TextKey.selected_items_deleted
    val deleteSelectedProductPrintArgs = com.garvatia.aino.i18n.TextKey.products_and_services
    val localizedDeletePrint = stringResource(deleteSelectedProductPrint, stringResource(deleteSelectedProductPrintArgs))

    val state = deleteProductData
    val screenHelper: ScreenHelper = koinInject()
    val mainNavController = LocalRootNavController.current
    val snackBarHost = LocalSnackBarHostState.current
    // An error that carries no ErrorThrowable still gets an ErrorResponse with the UnKnown status,
    // so handleErrorResponse has a response to act on for every error state.
    val errorResponse = if (state is State.Error) {
        (state.error as? ErrorThrowable)?.errorResponse
            ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    // Resolved during composition and handed to handleErrorResponse; empty when the state is not
    // an error.
    val localizedErrorMessage = errorResponse?.errorMessage() ?: ""

    // Maps a delete state to the dialog: Loading turns the spinner on; Success turns it off,
    // closes the dialog, runs onDone and shows the success snackbar; Error only turns the spinner
    // off and closes the dialog, because handleErrorResponse is called for it just before.
    fun onDeleteResult(result: State<String>) {
        when (result) {
            is State.Empty -> {}
            is State.Loading -> {
                isButtonLoading.value = true
            }

            is State.Success -> {
                isButtonLoading.value = false
                showDialog.value = false
                onDone()
                mySnackBar.showSuccessSnackbar(localizedDeletePrint, duration = StackedSnackbarDuration.Short)
            }

            is State.Error -> {
                isButtonLoading.value = false
                showDialog.value = false
            }
        }
    }

    // Each success or error result is handled once; its done flag marks it as handled
    DisposableEffect(state, localizedErrorMessage) {
        // Keyed on the state object and the message, so a new state or a change of language runs
        // it again; Empty and Loading are applied each time, while Success and Error go through
        // the done flag.
        when (state) {
            is State.Empty -> onDeleteResult(state)
            is State.Loading -> onDeleteResult(state)

            is State.Success -> {
                if (!state.done) {
                    onDeleteResult(state)
                    state.done = true
                }
            }

            is State.Error -> {
                if (!state.done) {
                    // Runs before onDeleteResult, with the screen helper, the root nav controller
                    // and the snackbar host it may use for this error.
                    errorResponse.handleErrorResponse(
                        screenHelper,
                        mainNavController,
                        snackBarHost,
                        localizedErrorMessage
                    )
                    onDeleteResult(state)
                    state.done = true
                }
            }
        }
        // Nothing to undo when the keys change or the dialog leaves.
        onDispose {}
    }


    // The dialog is open while showDialog is true. Confirm is remembered per view model and
    // request, so a new request built from a changed selection gives a new lambda that deletes
    // those ids.
    ConfirmDialog(
        visible = showDialog,
        title = stringResource(com.garvatia.aino.i18n.TextKey.delete) + " " + stringResource(com.garvatia.aino.i18n.TextKey.product_service),
        description = stringResource(com.garvatia.aino.i18n.TextKey.confirm_delete_item, productMessage),
        confirmText = stringResource(com.garvatia.aino.i18n.TextKey.delete),
        dismissText = stringResource(com.garvatia.aino.i18n.TextKey.cancel),
        type = DialogType.RED,
        isButtonLoading = isButtonLoading.value,
        onConfirm = remember(viewModel, productMultiIdRequest) {
                { viewModel.deleteProduct(productMultiIdRequest) }
            },
        onDismiss = remember(showDialog) {
               { showDialog.value = false }
           }
    )
}

// Product picker: starts loading data only after it has been expanded once, and
// keeps the search, group and type filters of the view model in sync.
@Composable
fun ProductChooseScreen(
    modifier: Modifier = Modifier,
    expanded: Boolean,
    searchText: String,
    refreshTrigger: Int = 0,
    onProductSelected: (ProductItemResponse) -> Unit,
    onGroupSearchActiveChange: (Boolean) -> Unit = {},
    viewModelKey: String? = null,
    viewModel: ProductViewModel = koinViewModel(key = viewModelKey),
    businessValue: BusinessValue = koinInject(),
    productType: DropdownProductType = DropdownProductType.ALL,
    productInventoryType: InventoryType? = null
) {
    // A latch: it turns true the first time the picker is expanded and is not turned back, so data
    // loads once the picker has been opened and keeps loading after it collapses.
    val shouldCollect = remember { mutableStateOf(false) }
    LaunchedEffect(expanded) {
        if (expanded) shouldCollect.value = true
    }

    val filter = viewModel.filterConfigs
    // The group chip to mark as selected, read from the group filter's string value; a missing or
    // non-numeric value gives no selection.
    val selectedGroupId = filter[ProductFilter.GroupId]?.value?.value
        ?.toLongOrNull()
    // Saveable so the search mode survives a configuration change; each change, including the
    // starting false, is reported to the parent.
    val isGroupSearchActive = rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(isGroupSearchActive.value) {
        onGroupSearchActiveChange.invoke(isGroupSearchActive.value)
    }
    // ALL gives null, meaning no type filter; the other two names go through ProductType.valueOf,
    // and runCatching turns a name the enum lacks into null instead of an exception.
    val selectedType = when (productType) {
        DropdownProductType.ALL -> null
        DropdownProductType.PRODUCT -> "PRODUCT"
        DropdownProductType.SERVICE -> "SERVICE"
    }.let { value ->
        if (value.isNullOrBlank()) {
            null
        } else {
            runCatching { ProductType.valueOf(value) }.getOrNull()
        }
    }
    // Applies the search text only after the first expansion, and again on each text or mode
    // change.
    LaunchedEffect(
        searchText,
        isGroupSearchActive.value,
        shouldCollect.value
    ) {
        if (shouldCollect.value) {
            filter.applyProductSearch(searchText, isGroupSearchActive.value)
        }
    }
    // When the picker collapses during a group search, the search falls back to product search
    // with the same text, so the next opening starts in product search. The assignment re-keys
    // this effect, which then finds group search off and does nothing.
    LaunchedEffect(
        expanded,
        searchText,
        isGroupSearchActive.value,
        shouldCollect.value
    ) {
        if (shouldCollect.value &&
            !expanded && isGroupSearchActive.value
        ) {
            isGroupSearchActive.value = false
            filter.applyProductSearch(searchText, false)
        }
    }
    // Type and inventory filters follow the caller's parameters from the first expansion on; a
    // null inventory type clears that filter.
    LaunchedEffect(productType, productInventoryType, shouldCollect.value) {
        if (shouldCollect.value) {
            filter.applyProductTypeFilter(selectedType)
            filter.applyProductInventoryTypeFilter(productInventoryType)
        }
    }

    // Until the first expansion the paging flows are not collected, so a picker that was never
    // opened starts no loads.
    if (!shouldCollect.value) return

    // Collected only after the early return above, so reaching this line is what starts the paging
    // loads.
    val productList = viewModel.productDataPaging.collectAsLazyPagingItems()
    val groupList = viewModel.groupDataPaging.collectAsLazyPagingItems()

    // refreshTrigger 0 is the default and refreshes nothing; each new positive value from the
    // parent refreshes both lists once.
    LaunchedEffect(refreshTrigger, shouldCollect.value) {
        if (shouldCollect.value && refreshTrigger > 0) {
            productList.refresh()
            groupList.refresh()
        }
    }

    val productLazyListState = rememberLazyListState()
    val groupLazyListState = rememberLazyListState()
    val contentScrollScope = rememberCoroutineScope()

    val platform = getPlatform()
    val businessId = businessValue.businessId
    val financialYearId = businessValue.financialYearId

    Column(
        modifier = modifier.fillMaxSize()
            .background(MaterialTheme.colorScheme.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The group row appears only when at least one group is loaded; choosing a group filters
        // the products and takes the list back to its top.
        if (groupList.itemCount > 0) {
            GroupTreeFilterRow(
                groupList = groupList,
                lazyListState = groupLazyListState,
                selectedGroupId = selectedGroupId,
                isSearchActive = isGroupSearchActive.value,
                searchQuery = searchText,
                onSearchToggleClick = {
                    isGroupSearchActive.value = !isGroupSearchActive.value
                },
                onGroupItemClick = { groupId ->
                    selectGroup(
                        filter,
                        contentScrollScope,
                        productLazyListState,
                        groupId
                    )
                }
            )
        }

        // Always the plain list layout here; each row is ProductChooseTableRow, whose click hands
        // the product to onProductSelected. Refresh and retry act on both the product and the
        // group list.
        Table(
            modifier = Modifier.fillMaxWidth().weight(1f),
            padding = 12.dp,
            lazyListState = productLazyListState,
            list = productList,
            listViewType = ListViewType.LIST,
            emptyTitle = stringResource(TextKey.no_product_or_service_found),
            unitName = stringResource(TextKey.product_service),
            platform = platform,
            onRefresh = {
                productList.refresh()
                groupList.refresh()
            },
            onRetry = {
                productList.retry()
                groupList.retry()
            },
            listContent = { item ->
                ProductChooseTableRow(
                    businessId = businessId,
                    financialYearId = financialYearId,
                    onProductSelected = onProductSelected,
                    item = item,
                )
            },
        )
    }
}

/**
 * Toggle of the group search: when active it shows a close icon on the rosewood container,
 * otherwise a magnifier on the surface container.
 */
@Composable
private fun GroupSearchToggleChip(
    modifier: Modifier = Modifier,
    isActive: Boolean,
    onClick: () -> Unit,
) {
    val customColor = LocalColorScheme.current
    val background = if (isActive) customColor.rosewoodContainer else MaterialTheme.colorScheme.surfaceContainer
    val iconColor = if (isActive) customColor.onRosewoodContainer else MaterialTheme.colorScheme.onSurface
    val icon = if (isActive) PhosphorIcons.Regular.XCircle else PhosphorIcons.Regular.MagnifyingGlass

    ClickBox(
        modifier = modifier,
        16.dp,
        background = background,
        onClick = onClick,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = iconColor,
        )
    }
}

/**
 * Writes the query into the Search filter as a CONTAINS match; a blank query becomes null, which
 * clears the filter instead of matching spaces. A map without a Search entry is left unchanged.
 */
private fun applyProductCombinedSearch(
    filters: MutableMap<ProductFilter, FilterMutableItem>,
    query: String,
) {
    filters[ProductFilter.Search]?.apply {
        filterType.value = FilterType.CONTAINS
        this.value.value = query.takeIf { it.isNotBlank() }
    }
}

/**
 * Same as the combined search, for the GroupSearch entry.
 */
private fun applyProductGroupSearch(
    filters: MutableMap<ProductFilter, FilterMutableItem>,
    query: String,
) {
    filters[ProductFilter.GroupSearch]?.apply {
        filterType.value = FilterType.CONTAINS
        this.value.value = query.takeIf { it.isNotBlank() }
    }
}

// Group search and combined search are exclusive: the inactive one is cleared.
fun MutableMap<ProductFilter, FilterMutableItem>.applyProductSearch(
    query: String,
    isGroupSearchActive: Boolean,
) {
    // Example: query milk with group search active leaves Search null and GroupSearch set to milk;
    // switching back swaps them, so only one of the two filters ever holds the text.
    if (isGroupSearchActive) {
        applyProductCombinedSearch(this, "")
        applyProductGroupSearch(this, query)
        return
    }

    applyProductGroupSearch(this, "")
    applyProductCombinedSearch(this, query)
}

/**
 * EQUALS on the group id written as text; null clears the group filter so no group restricts the
 * products.
 */
private fun MutableMap<ProductFilter, FilterMutableItem>.applyProductGroupFilter(groupId: Long?) {
    this[ProductFilter.GroupId]?.apply {
        filterType.value = FilterType.EQUALS
        value.value = groupId?.toString()
    }
}

/**
 * Joins the distinct ids with commas, so [5, 3, 5] gives 5,3, and clears any second value left
 * from an earlier filter.
 */
private fun MutableMap<ProductFilter, FilterMutableItem>.applyProductIdsFilter(productIds: List<Long>) {
    this[ProductFilter.ProductIds]?.apply {
        filterType.value = FilterType.EQUALS
        value.value = productIds.distinct().joinToString(",")
        secondValue.value = null
    }
}

/**
 * Stores the enum name, such as PRODUCT; null clears the type filter.
 */
private fun MutableMap<ProductFilter, FilterMutableItem>.applyProductTypeFilter(type: ProductType?) {
    this[ProductFilter.ProductType]?.apply {
        filterType.value = FilterType.EQUALS
        value.value = type?.name
    }
}

/**
 * Stores the inventory type's name, such as POSITIVE; null clears that filter.
 */
private fun MutableMap<ProductFilter, FilterMutableItem>.applyProductInventoryTypeFilter(type: InventoryType?) {
    this[ProductFilter.InventoryType]?.apply {
        filterType.value = FilterType.EQUALS
        value.value = type?.name
    }
}

// Parses a comma separated id list, keeping only distinct positive ids.
private fun String?.toProductIdList(): List<Long> {
    // Example: the text  4, x,0,4, 9 gives [4, 9]: parts are trimmed, non-numbers dropped, zero
    // and negatives filtered out and the repeated 4 removed. A null string gives an empty list.
    return this
        ?.split(",")
        ?.mapNotNull { it.trim().toLongOrNull() }
        ?.filter { it > 0L }
        ?.distinct()
        .orEmpty()
}

/**
 * Checks only the items currently laid out on screen; an index off screen is animated to, and a
 * visible one is left where it is.
 */
private suspend fun LazyListState.ensureItemVisible(index: Int) {
    val isVisible = layoutInfo.visibleItemsInfo.any { it.index == index }
    if (!isVisible) {
        animateScrollToItem(index)
    }
}

/**
 * Quantities at or below this value count as zero: they are dropped from the invoice selection and
 * do not count toward hasInvoiceSelection.
 */
private val PRODUCT_SELECTION_EPSILON: Decimal = Decimal.parse("0.000001")

/**
 * Sets a product's invoice quantity for the increase and decrease buttons. Negative input is
 * raised to zero first, and a result at or below the epsilon removes the product from both the map
 * and the order. Example: quantity 1 and minus gives 0, so the product leaves the selection;
 * quantity 0 and plus gives 1, and the product is appended to the order.
 */
private fun setInvoiceSelectionQuantity(
    invoiceSelectionItems: SnapshotStateMap<Long, InvoiceProductSelectionItem>,
    invoiceSelectionOrder: SnapshotStateList<Long>,
    product: ProductItemResponse,
    quantity: Decimal
) {
    // The earlier quantity decides below whether this is a new selection or a change to an
    // existing one.
    val existingQuantity = invoiceSelectionItems[product.id]?.quantity ?: Decimal.Companion.ZERO
    val hadPositiveQuantity = existingQuantity > PRODUCT_SELECTION_EPSILON
    val normalizedQuantity = quantity.coerceAtLeast(Decimal.Companion.ZERO)

    if (normalizedQuantity <= PRODUCT_SELECTION_EPSILON) {
        invoiceSelectionItems.remove(product.id)
        invoiceSelectionOrder.remove(product.id)
        return
    }

    // A newly selected product moves to the end of the selection order.
    if (!hadPositiveQuantity) {
        invoiceSelectionOrder.remove(product.id)
        invoiceSelectionOrder += product.id
    }

    // The entry is rebuilt from the product passed in, so it carries that product's current data
    // along with the new quantity.
    invoiceSelectionItems[product.id] = product.toInvoiceSelectionItem(normalizedQuantity)
}

/**
 * Writes the selection, as the string from toPersistableString, under
 * invoice_product_selection_result in the previous back stack entry's saved state, then navigates
 * up. Given no items, it lists the ordered ids once each, skipping ids with no entry and
 * quantities at or below the epsilon.
 */
private fun submitInvoiceSelection(
    invoiceSelectionOrder: SnapshotStateList<Long>,
    mainNavController: NavHostController,
    invoiceSelectionItems: SnapshotStateMap<Long, InvoiceProductSelectionItem>,
    items: List<InvoiceProductSelectionItem>? = null
) {
    val selectedItems = items
        ?: invoiceSelectionOrder.distinct().mapNotNull { productId ->
            invoiceSelectionItems[productId]
        }.filter { selectedItem ->
            selectedItem.quantity > PRODUCT_SELECTION_EPSILON
        }
    // Without a previous back stack entry nothing is written, but the navigation up still runs.
    mainNavController.previousBackStackEntry?.savedStateHandle?.set(
        "invoice_product_selection_result",
        InvoiceProductSelectionResult(selectedItems).toPersistableString()
    )
    mainNavController.navigateUp()
}

/**
 * Empties both the quantities and their order, which makes hasInvoiceSelection false.
 */
private fun clearInvoiceSelection(
    invoiceSelectionItems: SnapshotStateMap<Long, InvoiceProductSelectionItem>,
    invoiceSelectionOrder: SnapshotStateList<Long>
) {
    invoiceSelectionItems.clear()
    invoiceSelectionOrder.clear()
}

/**
 * Tap handler for invoice mode: a product that already has a positive quantity is ignored;
 * otherwise the current selection is sent back with this product appended at quantity one, and the
 * screen closes. The map itself is not changed; only the submitted list holds the new item.
 */
private fun submitProductIfNotAlreadySelected(
    invoiceSelectionItems: SnapshotStateMap<Long, InvoiceProductSelectionItem>,
    invoiceSelectionOrder: SnapshotStateList<Long>,
    mainNavController: NavHostController,
    product: ProductItemResponse
) {
    if ((invoiceSelectionItems[product.id]?.quantity ?: Decimal.Companion.ZERO) > PRODUCT_SELECTION_EPSILON) return
    val items = invoiceSelectionOrder
        .distinct()
        .mapNotNull { productId ->
            invoiceSelectionItems[productId]
        }
        .filter { selectedItem ->
            selectedItem.quantity > PRODUCT_SELECTION_EPSILON
        } + product.toInvoiceSelectionItem(Decimal.Companion.ONE)
    submitInvoiceSelection(invoiceSelectionOrder, mainNavController, invoiceSelectionItems, items)
}

/**
 * Launches one coroutine that jumps each of the three states to item 0 without animation, so
 * whichever layout is shown next starts at the top.
 */
private fun scrollProductListToTop(
    contentScrollScope: CoroutineScope,
    productLazyListState: LazyListState,
    productLazyGridState: LazyGridState,
    productLazyTableState: LazyListState
) {
    contentScrollScope.launch {
        productLazyListState.scrollToItem(0)
        productLazyGridState.scrollToItem(0)
        productLazyTableState.scrollToItem(0)
    }
}

/**
 * Plain get and set helpers over MutableState objects; because they read .value, a call made
 * during composition still subscribes the caller to the state.
 */
private fun readEditingQuantityProductId(editingQuantityProductIdDelegateMarker: MutableState<Long?>): Long? =
    editingQuantityProductIdDelegateMarker.value

private fun writeEditingQuantityProductId(editingQuantityProductIdDelegateMarker: MutableState<Long?>, value: Long?) {
    editingQuantityProductIdDelegateMarker.value = value
}

private fun readIsGroupSearchActive(isGroupSearchActiveDelegateMarker: MutableState<Boolean>): Boolean =
    isGroupSearchActiveDelegateMarker.value

private fun writeIsGroupSearchActive(isGroupSearchActiveDelegateMarker: MutableState<Boolean>, value: Boolean) {
    isGroupSearchActiveDelegateMarker.value = value
}

private fun readShouldRevealSelectedGroup(shouldRevealSelectedGroupDelegateMarker: MutableState<Boolean>): Boolean =
    shouldRevealSelectedGroupDelegateMarker.value

private fun writeShouldRevealSelectedGroup(shouldRevealSelectedGroupDelegateMarker: MutableState<Boolean>, value: Boolean) {
    shouldRevealSelectedGroupDelegateMarker.value = value
}

private fun readVisibleGroups(visibleGroupsDelegateMarker: androidx.compose.runtime.State<List<GroupItemResponse>>): List<GroupItemResponse> =
    visibleGroupsDelegateMarker.value

/**
 * The same pattern for the price sheet's form states.
 */
private fun readSelectedMode(selectedModeDelegateMarker: MutableState<ProductBulkPriceMode>): ProductBulkPriceMode =
    selectedModeDelegateMarker.value

private fun writeSelectedMode(selectedModeDelegateMarker: MutableState<ProductBulkPriceMode>, value: ProductBulkPriceMode) {
    selectedModeDelegateMarker.value = value
}

private fun readChangeType(changeTypeDelegateMarker: MutableState<ProductBulkPriceChangeType>): ProductBulkPriceChangeType =
    changeTypeDelegateMarker.value

private fun writeChangeType(changeTypeDelegateMarker: MutableState<ProductBulkPriceChangeType>, value: ProductBulkPriceChangeType) {
    changeTypeDelegateMarker.value = value
}

private fun readBasedOnPurchase(basedOnPurchaseDelegateMarker: MutableState<Boolean>): Boolean =
    basedOnPurchaseDelegateMarker.value

private fun writeBasedOnPurchase(basedOnPurchaseDelegateMarker: MutableState<Boolean>, value: Boolean) {
    basedOnPurchaseDelegateMarker.value = value
}

private fun readSelectedOperation(selectedOperationDelegateMarker: MutableState<SimpleListItem>): SimpleListItem =
    selectedOperationDelegateMarker.value

private fun writeSelectedOperation(selectedOperationDelegateMarker: MutableState<SimpleListItem>, value: SimpleListItem) {
    selectedOperationDelegateMarker.value = value
}

private fun readDeleteProductData(
    deleteProductDataDelegateMarker: MutableState<com.garvatia.aino.data.model.State<String>>
): com.garvatia.aino.data.model.State<String> = deleteProductDataDelegateMarker.value

private fun readShouldCollect(shouldCollectDelegateMarker: MutableState<Boolean>): Boolean =
    shouldCollectDelegateMarker.value

private fun writeShouldCollect(shouldCollectDelegateMarker: MutableState<Boolean>, value: Boolean) {
    shouldCollectDelegateMarker.value = value
}

private fun readChooseIsGroupSearchActive(isGroupSearchActiveDelegateMarker: MutableState<Boolean>): Boolean =
    isGroupSearchActiveDelegateMarker.value

private fun writeChooseIsGroupSearchActive(isGroupSearchActiveDelegateMarker: MutableState<Boolean>, value: Boolean) {
    isGroupSearchActiveDelegateMarker.value = value
}

// Action row of the product screen: the invoice-selection buttons, or the overflow
// menu button with its menu items inside a box.
@Composable
private fun productContentActions(
    isInvoiceSelectionMode: Boolean,
    hasInvoiceSelection: Boolean,
    onClearInvoiceSelection: () -> Unit,
    onInvoiceSelectionDone: () -> Unit,
    selectedIds: SnapshotStateList<Long>,
    productList: LazyPagingItems<ProductItemResponse>,
    includeHidden: Boolean,
    onIncludeHiddenChange: (Boolean) -> Unit,
    canPrintProduct: Boolean,
    showPrintBottomSheet: MutableState<Boolean>,
    mySnackBar: StackedSnakbarHostState,
    emptyListExportWarning: String,
    canExportExcelProduct: Boolean,
    onExportExcelClick: () -> Unit,
    onFutureUpdateClick: () -> Unit,
    canUpdateProductPriceList: Boolean,
    onUpdatePricesClick: () -> Unit,
    canSaveProduct: Boolean,
    onPinClick: (ProductItemResponse) -> Unit,
    onUnpinClick: (ProductItemResponse) -> Unit,
    canEditProduct: Boolean,
    onEditClick: (ProductItemResponse?) -> Unit,
    onHideSelectedClick: (List<Long>) -> Unit,
    onShowSelectedClick: (List<Long>) -> Unit,
    canDeleteProduct: Boolean,
    onDeleteClick: (ProductItemResponse?) -> Unit,
    editingQuantityProductId: MutableState<Long?>,
    moreButtonLoading: Boolean,
    showMenu: MutableState<Boolean>
) {
    // Horizontal nudge of the more button; the effect below moves it to -6 and back to 0 when a
    // selection begins.
    val offsetX = remember { Animatable(0f) }
    // Invoice mode replaces the menu with two buttons: clear, shown only while something is
    // selected, and done.
    if (isInvoiceSelectionMode) {
        if (hasInvoiceSelection) {
            // Clearing also closes an open quantity editor before the selection is emptied.
            AppBarButton(
                containerColor = (LocalColorScheme.current as CustomColor).rosewoodContainer,
                contentColor = (LocalColorScheme.current as CustomColor).onRosewoodContainer,
                onClick = {
                    editingQuantityProductId.value = null
                    onClearInvoiceSelection()
                },
                icon = PhosphorIcons.Bold.SelectionSlash,
                iconSize = 18.dp
            )
            Spacer(modifier = Modifier.width(8.dp))
        }
        // Done is greyed and does nothing without a selection; with one it calls
        // onInvoiceSelectionDone.
        AppBarButton(
            containerColor = if (hasInvoiceSelection) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceContainer,
            contentColor = if (hasInvoiceSelection) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurfaceVariant,
            onClick = { if (hasInvoiceSelection) onInvoiceSelectionDone() },
            icon = PhosphorIcons.Bold.Check,
            iconSize = 18.dp
        )
    } else {
        // Keyed on whether a selection exists, so the nudge runs when the first product is
        // selected; the inner check skips it when the selection is cleared.
        val hasSelection = selectedIds.isNotEmpty()
        LaunchedEffect(hasSelection) {
            if (selectedIds.isNotEmpty()) {
                offsetX.animateTo(-6f)
                offsetX.animateTo(0f)
            }
        }
        // Menu entries are rebuilt on each recomposition. The first argument is the order number:
        // select all 1, hidden toggle 2 or 5, export and print 10, Excel export 11, import 12,
        // barcode 13, update prices 14; with a selection also deselect 2, pin 3, unpin 4, hide 6,
        // show 7, edit 20 and delete 21. Select all adds the ids of loaded items only, skipping
        // placeholders and ids already selected.
        val items = mutableListOf(PopUpMenuItem(
            1,
            id = PopUpItem.SELECT_ALL,
            label = stringResource(TextKey.select_all),
            icon = PhosphorIcons.Regular.SelectionAll,
            labelColor = MaterialTheme.colorScheme.onSurface,
            iconColor = MaterialTheme.colorScheme.onSurface,
            showDivider = selectedIds.isEmpty(),
            onClick = {
                productList.itemSnapshotList.forEach { item -> if (item != null && item.id !in selectedIds) selectedIds.add(item.id) }
            }
        ))
        // With a selection the hidden toggle takes order 5, leaving order 2 to deselect all.
        val hiddenToggleOrder = if (selectedIds.isNotEmpty()) 5 else 2
        items.add(
            PopUpMenuItem(
                hiddenToggleOrder,
                id = if (includeHidden) PopUpItem.HIDE_HIDDEN else PopUpItem.SHOW_HIDDEN,
                label = if (includeHidden) stringResource(TextKey.hide_hidden_items) else stringResource(TextKey.show_hidden_items),
                labelColor = MaterialTheme.colorScheme.onSurface,
                iconColor = MaterialTheme.colorScheme.onSurface,
                showDivider = selectedIds.isEmpty(),
                icon = if (includeHidden) PhosphorIcons.Regular.EyeSlash else PhosphorIcons.Regular.Eye,
                onClick = {
                    onIncludeHiddenChange(!includeHidden)
                }
            )
        )
        // Print and Excel export are disabled without their permission and show the warning
        // instead of acting when the list has no items.
        items.add(
            PopUpMenuItem(
                10,
                id = PopUpItem.EXPORT_AND_PRINT,
                label = stringResource(TextKey.export_and_print),
                icon = PhosphorIcons.Regular.Printer,
                labelColor = MaterialTheme.colorScheme.onSurface,
                iconColor = MaterialTheme.colorScheme.onSurface,
                isEnabled = canPrintProduct,
                onClick = {
                    if (productList.itemCount == 0) {
                        mySnackBar.showWarningSnackbar(
                            emptyListExportWarning,
                            duration = StackedSnackbarDuration.Short
                        )
                    } else {
                        showPrintBottomSheet.value = true
                    }
                }
            )
        )
        items.add(
            PopUpMenuItem(
                11,
                id = PopUpItem.EXPORT_TO_EXCEL,
                label = stringResource(TextKey.export_to_excel),
                icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
                labelColor = MaterialTheme.colorScheme.onSurface,
                iconColor = MaterialTheme.colorScheme.onSurface,
                isEnabled = canExportExcelProduct,
                onClick = {
                    if (productList.itemCount == 0) {
                        mySnackBar.showWarningSnackbar(
                            emptyListExportWarning,
                            duration = StackedSnackbarDuration.Short
                        )
                    } else {
                        onExportExcelClick()
                    }
                }
            )
        )
        // Import and barcode printing both go to onFutureUpdateClick, which ProductScreen answers
        // with a coming soon snackbar.
        items.add(
            PopUpMenuItem(
                12,
                id = PopUpItem.IMPORT_FROM_EXCEL,
                label = stringResource(TextKey.import_from_excel),
                icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
                labelColor = MaterialTheme.colorScheme.onSurface,
                iconColor = MaterialTheme.colorScheme.onSurface,
                showDivider = true,
                onClick = {
                    onFutureUpdateClick()
                }
            )
        )
        items.add(
            PopUpMenuItem(
                13,
                id = PopUpItem.PRINT_BARCODE,
                label = stringResource(TextKey.print_barcode),
                icon = PhosphorIcons.Regular.Barcode,
                labelColor = MaterialTheme.colorScheme.onSurface,
                iconColor = MaterialTheme.colorScheme.onSurface,
                onClick = {
                    onFutureUpdateClick()
                }
            )
        )
        // Offered with or without a selection; ProductScreen warns when nothing is selected.
        items.add(
            PopUpMenuItem(
                14,
                id = PopUpItem.UPDATE_PRICES,
                label = stringResource(TextKey.update_prices),
                icon = PhosphorIcons.Regular.ArrowsClockwise,
                labelColor = MaterialTheme.colorScheme.onSurface,
                iconColor = MaterialTheme.colorScheme.onSurface,
                showDivider = selectedIds.isNotEmpty(),
                isEnabled = canUpdateProductPriceList,
                onClick = {
                    onUpdatePricesClick()
                }
            )
        )
        // Entries that act on the selection. Pin, unpin and edit are added only when exactly one
        // product is selected.
        if (selectedIds.isNotEmpty()) {
            items.add(PopUpMenuItem(
                2,
                id = PopUpItem.SELECT_NONE,
                label = stringResource(TextKey.deselect_all),
                icon = PhosphorIcons.Regular.RegularSelectionSlash,
                labelColor = MaterialTheme.colorScheme.onSurface,
                iconColor = MaterialTheme.colorScheme.onSurface,
                showDivider = true,
                onClick = {
                    selectedIds.clear()
                },
            ))
            if (selectedIds.size == 1) {
                // Looked up among the loaded items only; when the selected id is not loaded, for
                // example one preselected from the route, this is null and pin and unpin do
                // nothing.
                val selectedProduct = productList.itemSnapshotList.items.firstOrNull { it.id == selectedIds.firstOrNull() }
                // Pin is disabled for a hidden product, as in the row menu, but stays enabled when
                // the product is not loaded.
                items.add(
                    PopUpMenuItem(
                        3,
                        id = PopUpItem.PIN,
                        label = stringResource(TextKey.pin),
                        icon = PhosphorIcons.Regular.PushPin,
                        labelColor = MaterialTheme.colorScheme.onSurface,
                        iconColor = MaterialTheme.colorScheme.onSurface,
                        isEnabled = canSaveProduct && (selectedProduct == null || !selectedProduct.isHidden),
                        onClick = {
                            selectedProduct?.let { onPinClick(it) }
                        }
                    )
                )
                items.add(
                    PopUpMenuItem(
                        4,
                        id = PopUpItem.UNPIN,
                        label = stringResource(TextKey.unpin),
                        icon = PhosphorIcons.Regular.PushPinSlash,
                        labelColor = MaterialTheme.colorScheme.onSurface,
                        iconColor = MaterialTheme.colorScheme.onSurface,
                        showDivider = true,
                        isEnabled = canSaveProduct,
                        onClick = {
                            selectedProduct?.let { onUnpinClick(it) }
                        }
                    )
                )
                // Edit passes null; productContentAppBarActions replaces null with the first
                // selected id.
                items.add(PopUpMenuItem(
                    20,
                    id = PopUpItem.EDIT,
                    label = stringResource(TextKey.edit),
                    icon = PhosphorIcons.Regular.PencilSimple,
                    labelColor = MaterialTheme.colorScheme.onSurface,
                    iconColor = MaterialTheme.colorScheme.onSurface,
                    isEnabled = canEditProduct,
                    onClick = {
                        onEditClick(null)
                    },
                ))
            } else {
                items.removeAll { it.id == PopUpItem.EDIT }
            }
            // Hide and show act on all selected ids, passed as a copy of the list.
            items.add(PopUpMenuItem(
                6,
                id = PopUpItem.HIDE,
                label = stringResource(TextKey.hide_item),
                icon = PhosphorIcons.Regular.EyeSlash,
                labelColor = MaterialTheme.colorScheme.onSurface,
                iconColor = MaterialTheme.colorScheme.onSurface,
                isEnabled = canSaveProduct,
                onClick = {
                    onHideSelectedClick(selectedIds.toList())
                },
            ))
            items.add(PopUpMenuItem(
                7,
                id = PopUpItem.SHOW,
                label = stringResource(TextKey.show_item),
                icon = PhosphorIcons.Regular.Eye,
                labelColor = MaterialTheme.colorScheme.onSurface,
                iconColor = MaterialTheme.colorScheme.onSurface,
                showDivider = true,
                isEnabled = canSaveProduct,
                onClick = {
                    onShowSelectedClick(selectedIds.toList())
                },
            ))
            // Delete passes null, which productContentAppBarActions turns into the first selected
            // id; ProductScreen then opens the dialog, whose request lists every selected id.
            items.add(PopUpMenuItem(
                21,
                id = PopUpItem.DELETE,
                label = stringResource(TextKey.delete),
                icon = PhosphorIcons.Regular.Trash,
                labelColor = MaterialTheme.colorScheme.error,
                iconColor = MaterialTheme.colorScheme.error,
                isEnabled = canDeleteProduct,
                onClick = {
                    onDeleteClick(null)
                },
            ))
        } else {
            items.removeAll { it.id == PopUpItem.SELECT_NONE || it.id == PopUpItem.EDIT || it.id == PopUpItem.DELETE }
        }
        // The box anchors the popup to the more button.
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopStart
        ) {
            // The nudge value is applied as dp; the button turns primary while a selection exists,
            // and moreButtonLoading, which ProductScreen fills from the Excel export state, shows
            // its spinner.
            AppBarButton(
                modifier = Modifier.offset(x = (offsetX.value + 0f).dp),
                containerColor = if (selectedIds.isEmpty()) MaterialTheme.colorScheme.surfaceContainer else MaterialTheme.colorScheme.primaryContainer,
                contentColor = if (selectedIds.isEmpty()) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onPrimaryContainer,
                onClick = { showMenu.value = true },
                icon = DotsTwoOutlineVerticalBold,
                iconSize = 20.dp,
                isLoading = moreButtonLoading
            )
            // Open while showMenu is true; dismissing clears the flag.
            MyPopupMenu(showMenu = showMenu.value, items = items) { showMenu.value = false }
        }
    }
}

/**
 * Top bar of the content. The menu's open flag lives here, outside the actions lambda, and the
 * actions go through productContentAppBarActions, which resolves a missing product for edit and
 * delete to the selection.
 */
@Composable
private fun productContentTopBar(
    isInvoiceSelectionMode: Boolean,
    onBackClick: () -> Unit,
    hasInvoiceSelection: Boolean,
    onClearInvoiceSelection: () -> Unit,
    onInvoiceSelectionDone: () -> Unit,
    selectedIds: SnapshotStateList<Long>,
    productList: LazyPagingItems<ProductItemResponse>,
    includeHidden: Boolean,
    onIncludeHiddenChange: (Boolean) -> Unit,
    canPrintProduct: Boolean,
    showPrintBottomSheet: MutableState<Boolean>,
    mySnackBar: StackedSnakbarHostState,
    emptyListExportWarning: String,
    canExportExcelProduct: Boolean,
    onExportExcelClick: () -> Unit,
    onFutureUpdateClick: () -> Unit,
    canUpdateProductPriceList: Boolean,
    onUpdatePricesClick: () -> Unit,
    canSaveProduct: Boolean,
    onPinClick: (ProductItemResponse) -> Unit,
    onUnpinClick: (ProductItemResponse) -> Unit,
    canEditProduct: Boolean,
    onEditClick: (Long) -> Unit,
    onHideSelectedClick: (Collection<Long>) -> Unit,
    onShowSelectedClick: (Collection<Long>) -> Unit,
    canDeleteProduct: Boolean,
    onDeleteClick: (Long) -> Unit,
    editingQuantityProductIdDelegate: MutableState<Long?>,
    moreButtonLoading: Boolean
) {
    val showMenu = remember { mutableStateOf(false) }
    // The title switches to the item selection text in invoice mode; the back button is always
    // shown and goes to onBackClick, which ProductScreen uses first to clear a selection.
    AppBar(
        title = if (isInvoiceSelectionMode) stringResource(TextKey.select_item) else stringResource(TextKey.products_and_services),
        showBackButton = true,
        onBackClick = remember(onBackClick) { { onBackClick() } },
        actions = {
            productContentAppBarActions(
                isInvoiceSelectionMode,
                hasInvoiceSelection,
                onClearInvoiceSelection,
                onInvoiceSelectionDone,
                selectedIds,
                productList,
                includeHidden,
                onIncludeHiddenChange,
                canPrintProduct,
                showPrintBottomSheet,
                mySnackBar,
                emptyListExportWarning,
                canExportExcelProduct,
                onExportExcelClick,
                onFutureUpdateClick,
                canUpdateProductPriceList,
                onUpdatePricesClick,
                canSaveProduct,
                onPinClick,
                onUnpinClick,
                canEditProduct,
                onEditClick,
                onHideSelectedClick,
                onShowSelectedClick,
                canDeleteProduct,
                onDeleteClick,
                editingQuantityProductIdDelegate,
                moreButtonLoading,
                showMenu
            )
        }
    )
}

/**
 * Add button of the Scaffold. It reads the scroll direction of the state that matches the layout
 * on screen, stays visible while the list is empty, and is not composed at all without the save
 * permission.
 */
@Composable
private fun productContentAddButton(
    effectiveListViewType: ListViewType,
    productGridState: androidx.compose.foundation.lazy.grid.LazyGridState,
    productListState: androidx.compose.foundation.lazy.LazyListState,
    productTableState: androidx.compose.foundation.lazy.LazyListState,
    productList: LazyPagingItems<ProductItemResponse>,
    canSaveProduct: Boolean,
    onAddButtonClick: () -> Unit
) {
    AddFloatingButton(
        contentDescription = stringResource(TextKey.add_product_service),
        isListScrollingUp = when (effectiveListViewType) {
            ListViewType.GRID -> productGridState.isScrollingUp()
            ListViewType.LIST, ListViewType.TABLE_VERTICAL -> productListState.isScrollingUp()
            ListViewType.TABLE -> productTableState.isScrollingUp()
        },
        isAlwaysVisible = productList.itemCount == 0,
        isAddButtonVisible = canSaveProduct,
        onClick = remember(onAddButtonClick) { { onAddButtonClick() } }
    )
}

/**
 * Reports the chosen group, then scrolls all three layouts to the top, so the filtered list is
 * shown from its first item.
 */
private fun productContentGroupItemClick(
    onGroupItemClick: (Long?) -> Unit,
    contentScrollScope: CoroutineScope,
    productLazyListState: LazyListState,
    productLazyGridState: LazyGridState,
    productLazyTableState: LazyListState,
    id: Long?
) { onGroupItemClick(id); scrollProductListToTop(contentScrollScope, productLazyListState, productLazyGridState, productLazyTableState) }

/**
 * Keeps everything of the field value except the text, which becomes empty.
 */
private fun productContentSearchTextReset(searchTextField: FieldStates, it: TextFieldValue) { searchTextField.textField.value = it.copy(text = "") }

private fun productContentSearchTextChange(searchTextField: FieldStates, it: TextFieldValue) { searchTextField.textField.value = it }

/**
 * The dropdown reports an OrderColumn; it is cast to ProductOrderColumn before the callback, which
 * ProductScreen stores by name as the sort preference.
 */
private fun productContentSortColumnClick(onSortItemClick: (ProductOrderColumn) -> Unit, orderColumn: OrderColumn) { onSortItemClick(orderColumn as ProductOrderColumn) }

private fun productContentItemId(it: ProductItemResponse) = it.id

/**
 * Checked adds the id and unchecked removes it.
 */
private fun productContentItemCheckedChange(selectedIds: SnapshotStateList<Long>, item: ProductItemResponse, checked: Boolean) { if (checked) selectedIds.add(item.id) else selectedIds.remove(item.id) }

/**
 * Cells of one table row, each tagged with the ProductColumn whose settings it uses; the Table
 * wrapper draws the header from the ProductColumn entries.
 */
@Composable
private fun RowScope.productRowContent(
    isSelected: Boolean,
    selectedIds: SnapshotStateList<Long>,
    item: ProductItemResponse,
    index: Int,
    url: String,
    headers: NetworkHeaders,
    isInvoiceSelectionMode: Boolean,
    openProductImagePreview: (ProductItemResponse) -> Unit,
    onItemClick: (ProductItemResponse) -> Unit
) {
    // The checkbox cell edits selectedIds directly; the trailing Unit gives the lambda its
    // (Boolean) -> Unit type, since remove returns a Boolean.
    RowColumnCheckBoxContent(
        isChecked = isSelected,
        onCheckedChange = remember(selectedIds, item) {
            { checked: Boolean ->
                if (checked) selectedIds.add(item.id) else selectedIds.remove(item.id)
                Unit
            }
        },
        data = ProductColumn.Select
    )
    // Row numbers start at 1 from the position in the paged list.
    RowColumnTextContent(
        data = ProductColumn.Order,
        title = (index + 1).toString()
    )
    // The image cell shows the product or service logo while loading and on failure, and opens the
    // preview only under the condition below.
    RowColumnImageContent(
        data = ProductColumn.Picture,
        url = url,
        headers = headers,
        imageName = item.imageName,
        tint = if (item.type == ProductType.PRODUCT) productLogo else serviceLogo,
        placeholder = if (item.type == ProductType.PRODUCT) productLogo else serviceLogo,
        // The image preview opens only in invoice selection mode and when the product has an image.
        onImageClick = if (isInvoiceSelectionMode && item.imageName > 0) {
            remember(openProductImagePreview, item) {
                { openProductImagePreview(item) }
            }
        } else {
            null
        }
    )
    // Accounting codes are padded to six digits, so 42 becomes 000042.
    RowColumnTextContent(
        data = ProductColumn.AccountingCode,
        title = item.accountingCode.toString().padStart(6, '0')
    )
    RowColumnTextContent(
        data = ProductColumn.Group,
        title = item.groupName
    )
    RowColumnLinkContent(
        data = ProductColumn.Name,
        title = item.name,
        onClick = remember(onItemClick, item) {
            { onItemClick(item) }
        }
    )
    RowColumnTextContent(
        data = ProductColumn.ProductCode,
        title = item.code
    )
    RowColumnTextContent(
        data = ProductColumn.Barcode,
        title = item.barcode
    )
    RowColumnTextContent(
        data = ProductColumn.MainUnit,
        title = item.mainUnit
    )
    RowColumnTextContent(
        data = ProductColumn.SubUnit,
        title = item.subUnit
    )
    RowColumnTextContent(
        data = ProductColumn.SalesPrice,
        title = item.salesPrice.formatCurrency()
    )
    RowColumnTextContent(
        data = ProductColumn.PurchasePrice,
        title = item.purchasePrice.formatCurrency()
    )
    // Services show the service label; a product with any non-zero stock shows its amount, and
    // zero shows out of stock. The colour turns to error for products at or below zero, so a stock
    // of -3 shows as -3 in the error colour.
    RowColumnTextContent(
        data = ProductColumn.Amount,
        title = if (item.type != ProductType.PRODUCT) {
            stringResource(TextKey.service)
        } else if (item.inventory != Decimal.ZERO) {
            item.inventory.formatDecimal()
        } else {
            stringResource(TextKey.out_of_stock)
        },
        textColor = if (item.type != ProductType.PRODUCT || item.inventory > Decimal.ZERO) {
            MaterialTheme.colorScheme.onSurface
        } else {
            MaterialTheme.colorScheme.error
        }
    )
    // The when covers both ProductType values.
    RowColumnTextContent(
        data = ProductColumn.ProductType,
        title = when (item.type) {
            ProductType.PRODUCT -> stringResource(TextKey.product)
            ProductType.SERVICE -> stringResource(TextKey.service)
        }
    )
    // Active shows a check on olive green, inactive a cross on rosewood.
    RowColumnIconContent(
        data = ProductColumn.Active,
        icon = if (item.isActive) PhosphorIcons.Bold.Check else PhosphorIcons.Regular.X,
        iconColor = if (item.isActive) LocalColorScheme.current.onOliveGreenContainer else LocalColorScheme.current.onRosewoodContainer,
        containerColor = if (item.isActive) LocalColorScheme.current.oliveGreenContainer else LocalColorScheme.current.rosewoodContainer
    )
    RowColumnTextContent(
        data = ProductColumn.Description,
        title = item.description,
        isLastColumn = true
    )
}

/**
 * Grid cell for one product. It looks up the product's invoice quantity, zero when absent, and
 * whether this product is the one being edited, then passes both with per-item callbacks to
 * ProductGridItemContent.
 */
@Composable
private fun ProductContentItem(
    invoiceSelectionItems: Map<Long, InvoiceProductSelectionItem>,
    isInvoiceSelectionMode: Boolean,
    businessId: Long,
    financialYearId: Long,
    selectedIds: androidx.compose.runtime.snapshots.SnapshotStateList<Long>,
    onEditClick: (Long) -> Unit,
    onDeleteClick: (Long) -> Unit,
    onPinClick: (ProductItemResponse) -> Unit,
    onUnpinClick: (ProductItemResponse) -> Unit,
    onShowClick: (ProductItemResponse) -> Unit,
    onHideClick: (ProductItemResponse) -> Unit,
    onItemClick: (ProductItemResponse) -> Unit,
    canEditProduct: Boolean,
    canDeleteProduct: Boolean,
    canSaveProduct: Boolean,
    onIncreaseInvoiceSelection: (ProductItemResponse) -> Unit,
    onDecreaseInvoiceSelection: (ProductItemResponse) -> Unit,
    onInvoiceSelectionQuantityChange: (ProductItemResponse, Decimal) -> Unit,
    platform: Platform,
    openProductImagePreview: (ProductItemResponse) -> Unit,
    editingQuantityState: MutableState<Long?>,
    item: ProductItemResponse
) {
    val selectionItem = invoiceSelectionItems[item.id]
    val selectedQuantity = selectionItem?.quantity ?: Decimal.ZERO
    val editingProductId =
        editingQuantityProductId(editingQuantityState)
    val isEditing = editingProductId == item.id
    // True only in invoice mode for a product with an image; ProductGridItemContent uses it to
    // enable the image preview button.
    val showQuantityPicker = isInvoiceSelectionMode && item.imageName > 0
    // isInvoiceSelectionMode fills the multi-select, show-hide and more-menu flags, so in invoice
    // mode the card shows the quantity control and still shows its row menu.
    ProductGridItemContent(
        item = item,
        businessId = businessId,
        financialYearId = financialYearId,
        selectedIds = selectedIds,
        onEditClick = onEditClick,
        onDeleteClick = onDeleteClick,
        onPinClick = onPinClick,
        onUnpinClick = onUnpinClick,
        onShowClick = onShowClick,
        onHideClick = onHideClick,
        onItemClick = onItemClick,
        canEditProduct = canEditProduct,
        canDeleteProduct = canDeleteProduct,
        canSaveProduct = canSaveProduct,
        isMultiSelectActive = isInvoiceSelectionMode,
        showShowHideAction = isInvoiceSelectionMode,
        showMoreAction = isInvoiceSelectionMode,
        invoiceSelectedQuantity = selectedQuantity,
        onInvoiceSelectionIncrease = { onIncreaseInvoiceSelection(item) },
        onInvoiceSelectionDecrease = { onDecreaseInvoiceSelection(item) },
        isInvoiceQuantityEditing = isEditing,
        onInvoiceQuantityClick = { setEditingQuantityProductId(editingQuantityState, item.id) },
        onInvoiceQuantityDismiss = {
            // Only clear the editing state if this item is still the one being edited.
            if (editingQuantityProductId(
                    editingQuantityState
                ) == item.id
            ) {
                setEditingQuantityProductId(editingQuantityState, null)
            }
        },
        onInvoiceQuantityChange = { quantity ->
            onInvoiceSelectionQuantityChange(item, quantity)
        },
        platform = platform,
        showInvoiceQuantityPicker = showQuantityPicker,
        onPinnedImageClick = { openProductImagePreview(item) }
    )
}

private fun isItemSelected(
    selectedIds: androidx.compose.runtime.snapshots.SnapshotStateList<Long>,
    item: ProductItemResponse
): Boolean {
    return item.id in selectedIds
}

private fun onItemSelectedChanged(
    selectedIds: androidx.compose.runtime.snapshots.SnapshotStateList<Long>,
    item: ProductItemResponse,
    checked: Boolean
) {
    if (checked) {
        selectedIds.add(item.id)
    } else {
        selectedIds.remove(item.id)
    }
}

// Draws one product row with its image, name, accounting code, stock line, selection controls and menu.
@Composable
private fun ProductListItemBody(
    modifier: Modifier = Modifier,
    businessId: Long,
    financialYearId: Long,
    isSelectScreen: Boolean = false,
    showActionsInSelectScreen: Boolean = false,
    canEditProduct: Boolean = false,
    canDeleteProduct: Boolean = false,
    canPinProduct: Boolean = false,
    showSelectionQuantityControl: Boolean = false,
    showSalePriceBelowStock: Boolean = false,
    selectionQuantity: Decimal = Decimal.ZERO,
    isEditingSelectionQuantity: Boolean = false,
    onEditSelectionQuantity: () -> Unit = {},
    onDismissSelectionQuantity: () -> Unit = {},
    onSelectionQuantityChange: (Decimal) -> Unit = {},
    onIncreaseSelection: () -> Unit = {},
    onDecreaseSelection: () -> Unit = {},
    onImagePreviewClick: () -> Unit = {},
    imagePreviewEnabled: Boolean = true,
    onEditClick: (Long) -> Unit,
    onPinClick: (ProductItemResponse) -> Unit,
    onUnpinClick: (ProductItemResponse) -> Unit,
    onShowClick: (ProductItemResponse) -> Unit = {},
    onHideClick: (ProductItemResponse) -> Unit = {},
    platform: Platform,
    showMenu: MutableState<Boolean>,
    item: ProductItemResponse,
    onCheckBoxClick: () -> Unit,
    onDeleteClick: (Long) -> Unit,
    selectedIds: SnapshotStateList<Long>
) {
    // Row body. The outer ClickBox of ProductListItemContent takes the row clicks.
    ClickBox(modifier = modifier) {
        Box(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Spacer(modifier = Modifier.width(2.dp))

                // The avatar opens the preview only when enabled and the product has an image; the
                // outline is drawn after the clip, around the 55dp circle.
                AsyncImage(
                    modifier = Modifier
                        .size(55.dp)
                        .clip(CircleShape)
                        .then(
                            if (imagePreviewEnabled && item.imageName > 0) {
                                Modifier
                                    .clickable(onClick = onImagePreviewClick)
                                    .pointerHoverIcon(PointerIcon.Hand)
                            } else {
                                Modifier
                            }
                        )
                        .border(
                            width = 3.dp,
                            color = MaterialTheme.colorScheme.outlineVariant,
                            shape = CircleShape
                        ),
                    model = if (item.imageName > 0) {
                        // Same image address as productImageUrl, with the business and financial
                        // year headers. With no image the model is a bare Any(), and the
                        // placeholder and error painters hold the product or service logo.
                        ImageRequest.Builder(LocalPlatformContext.current)
                            .data("${AppConfig.API_URL}user/business/financial_year/product/product_image?product_id=${item.id}&image=${item.imageName}")
                            .crossfade(true)
                            .httpHeaders(
                                NetworkHeaders.Builder()
                                    .set("BusinessId", businessId.toString())
                                    .set("FinancialId", financialYearId.toString())
                                    .build()
                            )
                            .build()
                    } else {
                        Any()
                    },
                    placeholder = if (item.type == ProductType.PRODUCT) productLogo else serviceLogo,
                    contentDescription = null,
                    error = if (item.type == ProductType.PRODUCT) productLogo else serviceLogo
                )

                Spacer(modifier = Modifier.width(14.dp))

                // Text column: the name with its accounting code badge, then the stock line with
                // pin and hidden marks, quantity control and menu, then on narrow windows the
                // sales price.
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f),
                    verticalArrangement = Arrangement.Center
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = item.name,
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.titleMedium,
                            fontSize = 15.sp,
                            color = MaterialTheme.colorScheme.onSurface
                        )
                        Box(
                            modifier = Modifier
                                .padding(start = 10.dp)
                                .background(
                                    color = MaterialTheme.colorScheme.tertiaryContainer,
                                    shape = CircleShape
                                )
                        ) {
                            Text(
                                text = "${item.accountingCode}".padStart(6, '0'),
                                modifier = Modifier
                                    .offset(y = 1.dp)
                                    .padding(horizontal = 10.dp, vertical = 1.dp),
                                color = MaterialTheme.colorScheme.onTertiaryContainer,
                                textAlign = TextAlign.Center,
                                fontSize = 12.sp
                            )
                        }
                    }

                    // Select screens add 10dp between the name and the stock line.
                    Spacer(modifier = Modifier.height(if (isSelectScreen) 10.dp else 0.dp))

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Services show the service label, products with non-zero stock show the
                        // amount with the main unit, and zero shows out of stock; products at or
                        // below zero use the error colour. When the quantity control shares the
                        // row the text is limited to three lines and shrinks down to 8sp.
                        BasicText(
                            text = if (item.type == ProductType.PRODUCT) {
                                if (item.inventory != Decimal.ZERO) {
                                    stringResourceValue(
                                        TextKey.stock,
                                        "${item.inventory.formatDecimal()} ${item.mainUnit}",
                                        true
                                    )
                                } else {
                                    stringResource(TextKey.out_of_stock)
                                }
                            } else {
                                stringResource(TextKey.service)
                            },
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.bodyLarge.copy(
                                color = if (item.type == ProductType.PRODUCT && item.inventory <= Decimal.ZERO) {
                                    MaterialTheme.colorScheme.error
                                } else {
                                    MaterialTheme.colorScheme.onSurfaceVariant
                                },
                                fontSize = 13.sp
                            ),
                            maxLines = if (showSelectionQuantityControl) {
                                3
                            } else {
                                Int.MAX_VALUE
                            },
                            autoSize = if (showSelectionQuantityControl) {
                                TextAutoSize.StepBased(
                                    minFontSize = 8.sp,
                                    maxFontSize = 13.sp
                                )
                            } else {
                                null
                            }
                        )

                        // Pin and hidden marks are left out while a selection is active.
                        if (item.isPinned && selectedIds.isEmpty()) {
                            Icon(
                                modifier = Modifier.size(16.dp),
                                imageVector = PhosphorIcons.Regular.PushPin,
                                contentDescription = null,
                                tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(.5f)
                            )
                        }

                        if (item.isHidden && selectedIds.isEmpty()) {
                            Icon(
                                modifier = Modifier.size(16.dp),
                                imageVector = PhosphorIcons.Regular.EyeSlash,
                                contentDescription = null,
                                tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(.5f)
                            )
                        }

                        // Invoice quantity controls. On wide windows the sales price sits in this
                        // row before the control; on windows up to MD it goes below, as
                        // showSalePriceBelowStock decides.
                        if (showSelectionQuantityControl) {
                            if (!showSalePriceBelowStock) {
                                ProductSelectionSalePrice(
                                    modifier = Modifier.weight(1.2f),
                                    item = item
                                )
                            }
                            ProductSelectionQuantityControl(
                                modifier = Modifier.widthIn(max = 144.dp),
                                selectionQuantity = selectionQuantity,
                                isEditing = isEditingSelectionQuantity,
                                onEdit = onEditSelectionQuantity,
                                onDismiss = onDismissSelectionQuantity,
                                onChange = onSelectionQuantityChange,
                                onIncrease = onIncreaseSelection,
                                onDecrease = onDecreaseSelection,
                                unit = item.mainUnit,
                                platform = platform
                            )
                        }

                        // The menu shows outside select screens, or in them when actions are
                        // allowed; in a select screen its Select entry is left out.
                        if (!isSelectScreen || showActionsInSelectScreen) {
                            ProductItemMoreMenu(
                                visible = selectedIds.isEmpty(),
                                showMenu = showMenu,
                                menuItems = productPopupMenuItems(
                                    item = item,
                                    selectedIds = selectedIds,
                                    onEditClick = onEditClick,
                                    onDeleteClick = onDeleteClick,
                                    onPinClick = onPinClick,
                                    onUnpinClick = onUnpinClick,
                                    onShowClick = onShowClick,
                                    onHideClick = onHideClick,
                                    canEditProduct = canEditProduct,
                                    canDeleteProduct = canDeleteProduct,
                                    canPinProduct = canPinProduct,
                                    showCheckBox = !isSelectScreen
                                )
                            )
                        }
                    }

                    // Narrow windows put the sales price on its own line under the stock row.
                    if (showSelectionQuantityControl && showSalePriceBelowStock) {
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = stringResourceValue(
                                key = TextKey.sales_price,
                                value = item.salesPrice.formatCurrency(
                                    canReturnZeroIfValueIfNull = true
                                ),
                                true
                            ),
                            modifier = Modifier.fillMaxWidth(),
                            fontSize = 13.sp,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }

            // While any product is selected, every row gets a checkbox at its top-start corner;
            // clicking it toggles this product.
            if (selectedIds.isNotEmpty()) {
                CompositionLocalProvider(
                    LocalMinimumInteractiveComponentSize provides Dp.Unspecified
                ) {
                    ProductListItemCheckBox(
                        boxScope = this@Box,
                        selectedIds = selectedIds,
                        item = item,
                        onCheckBoxClick = onCheckBoxClick
                    )
                }
            }
        }
    }
}

/**
 * Icon size for the square more button, which uses the same 40dp as the menu box.
 */
private val PRODUCT_ITEM_MENU_ICON_SIZE = 24.dp

/**
 * Square dots button that only opens the menu by setting showMenu.
 */
@Composable
private fun ProductItemMoreMenuButton(
    showMenu: MutableState<Boolean>
) {
    SquareIconButton(
        icon = PhosphorIcons.Regular.DotsThreeOutline,
        size = PRODUCT_ITEM_MENU_BUTTON_SIZE,
        iconSize = PRODUCT_ITEM_MENU_ICON_SIZE,
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
        onClick = remember(showMenu) { { showMenu.value = true } }
    )
}

/**
 * 15dp icon tinted with the content colour, for the 28dp quantity button.
 */
@Composable
private fun SelectionQuantityButtonIcon(
    icon: ImageVector,

    contentColor: Color
) {
    Icon(
        imageVector = icon,
        contentDescription = null,
        modifier = Modifier.size(15.dp),
        tint = contentColor
    )
}

/**
 * Small 28dp quantity button with a hand pointer.
 */
@Composable
private fun SelectionQuantityButtonContent(
    onClick: () -> Unit,

    icon: ImageVector,

    contentColor: Color
) {
    IconButton(
        onClick = onClick,
        modifier = Modifier
            .size(28.dp)
            .pointerHoverIcon(PointerIcon.Hand)
    ) {
        SelectionQuantityButtonIcon(
            icon = icon,
            contentColor = contentColor
        )
    }
}

/**
 * Submit button of the price sheet. The remember keys cover the values captured directly; the form
 * states are read through .value when clicked, so the latest mode, change type, checkbox and
 * operation are sent even though they are not keys.
 */
@Composable
private fun ColumnScope.UpdateProductPricesSubmitButton(
    isInteractionDisabled: Boolean,

    selectedProductIds: List<Long>,

    dismiss: AinoBottomSheetDismissAction,

    valueField: FieldStates,

    valueRequiredMessage: String,

    onSubmit: (ProductBulkPriceUpdateRequest) -> Unit,

    isSubmitLoading: Boolean,

    selectedOperation: MutableState<SimpleListItem?>,

    selectedMode: MutableState<ProductBulkPriceMode>,

    changeType: MutableState<ProductBulkPriceChangeType>,

    basedOnPurchase: MutableState<Boolean>
) {
    AppBarButton(
        icon = PhosphorIcons.Bold.Check,
        iconSize = 18.dp,
        loading = isSubmitLoading,
        onClick = remember(
            isInteractionDisabled,
            selectedProductIds,
            dismiss,
            valueField,
            this,
            valueRequiredMessage,
            onSubmit
        ) {
            {
                submitProductPrices(
                    isInteractionDisabled = isInteractionDisabled,
                    selectedProductIds = selectedProductIds,
                    dismiss = dismiss,
                    selectedModeValue = selectedMode.value,
                    valueField = valueField,
                    changeTypeValue = changeType.value,
                    basedOnPurchaseValue = basedOnPurchase.value,
                    selectedOperationValue = selectedOperation.value,
                    valueRequiredMessage = valueRequiredMessage,
                    onSubmit = onSubmit
                )
            }
        }
    )
}

/**
 * Finds the dropdown choice with the same id and name; when none matches, the selection becomes
 * null and submit then does nothing.
 */
private fun selectOperation(
    operationItems: SnapshotStateList<SimpleListItem>,

    selectedOperation: MutableState<SimpleListItem?>,

    id: Long,

    name: String,

    hiddenText: String,

    logo: Any?,

    initialShowPicker: Boolean
) {
    selectedOperation.value = operationItems.firstOrNull { item ->
        item.id == id && item.name == name
    }
}

/**
 * Checkbox changes are ignored while loading or submitting.
 */
private fun onBasedOnPurchaseChanged(
    isInteractionDisabled: Boolean,

    basedOnPurchase: MutableState<Boolean>,

    value: Boolean
) {
    if (isInteractionDisabled) return
    basedOnPurchase.value = value
}

/**
 * Builds the bulk price request from the form in this order: ignore while busy, stop without an
 * operation, close the sheet when no product is selected, then parse the value and show the
 * required-value error on failure. Example: 1,250.5 is cleaned to 1250.5 and parsed; empty text
 * fails to parse and sets the error. The sheet stays open after onSubmit; ProductScreen closes it
 * on success.
 */
private fun submitProductPrices(
    isInteractionDisabled: Boolean,

    selectedProductIds: List<Long>,

    dismiss: AinoBottomSheetDismissAction,

    selectedModeValue: ProductBulkPriceMode,

    valueField: FieldStates,

    changeTypeValue: ProductBulkPriceChangeType,

    basedOnPurchaseValue: Boolean,

    selectedOperationValue: SimpleListItem?,

    valueRequiredMessage: String,

    onSubmit: (ProductBulkPriceUpdateRequest) -> Unit
) {
    if (isInteractionDisabled) return
    val operation = selectedOperationValue ?: return
    if (selectedProductIds.isEmpty()) {
        dismiss()
        return
    }
    // Duplicate ids are sent once.
    val productIds = selectedProductIds.distinct()
    // Group separators and spaces are stripped before parsing
    val rawValue = valueField.textField.value.text.replace("\u066C", "").replace(",", "").replace(" ", "")
    // Text that fails to parse and values that are not finite are rejected alike.
    val value = runCatching { Decimal.parse(rawValue) }.getOrNull()?.takeIf { value ->
        value.isFinite()
    }
    if (value == null) {
        valueField.error.value = valueRequiredMessage
        return
    }
    // A valid value clears any earlier error.
    valueField.error.value = ""
    val priceListId = operation.id

    // -1 and -2 stand for the sales and purchase price; any other id is a price list
    val targetType = when (priceListId) {
        -2L -> ProductBulkPriceTargetType.PURCHASE_PRICE
        -1L -> ProductBulkPriceTargetType.SALES_PRICE
        else -> ProductBulkPriceTargetType.PRICE_LIST
    }
    // The value is sent as its absolute value, so -10 and 10 give the same request and the
    // direction comes from changeType. priceListId is sent only for a price list: id 37 gives
    // PRICE_LIST with 37, while -1 gives SALES_PRICE with no id.
    val request = ProductBulkPriceUpdateRequest(
        productIds = productIds,
        target = ProductBulkPriceTargetRequest(
            type = targetType,
            priceListId = priceListId.takeIf { targetType == ProductBulkPriceTargetType.PRICE_LIST }
        ),
        mode = selectedModeValue,
        value = value.abs(),
        changeType = changeTypeValue,
        basedOnPurchase = basedOnPurchaseValue
    )
    onSubmit(request)
}

// Writes the formatted money text into the value field and puts the cursor at its end.
private fun setValueFieldMoneyText(
    valueField: FieldStates,
    currencyHelper: CurrencyHelper,
    result: Decimal
) {
    valueField.textField.value = valueField.textField.value.copy(
        text = currencyHelper.getMoneyText(result, false),
        selection = TextRange(currencyHelper.getMoneyText(result, false).length)
    )
}

/**
 * Content of the bulk price update sheet: the app bar, the percent/amount mode chips,
 * the operation dropdown, the value field and the increase/decrease options.
 */
@Composable
private fun UpdateProductPricesForm(
    title: String,
    onDismiss: AinoBottomSheetDismissAction,
    operationTitle: String,
    loading: Boolean,
    operationOptions: SnapshotStateList<SimpleListItem>,
    valueField: FieldStates,
    platform: Platform,
    amountTitle: String,
    currencyHelper: CurrencyHelper,
    percentageTitle: String,
    processing: Boolean,
    selectedProductIds: List<Long>,
    valueRequired: String,
    onSubmit: (ProductBulkPriceUpdateRequest) -> Unit,
    change: Boolean,
    selectedOperation: MutableState<SimpleListItem?>,
    selectedMode: MutableState<ProductBulkPriceMode>,
    changeType: MutableState<ProductBulkPriceChangeType>,
    basedOnPurchasePrice: MutableState<Boolean>,
    percentageModeLabel: String,
    amountModeLabel: String,
    basedOnPurchasePriceTitle: String,
    increaseTitle: String,
    decreaseTitle: String,
    columnScope: ColumnScope
) {
    // Sheet app bar: the navigation button dismisses the sheet and the actions slot holds the
    // submit button.
    AppBar(
        title = title,
        isSheetLayout = true,
        isLoading = false,
        onNavigationClick = { onDismiss() },
        actions = {
            UpdateProductPricesBottomSheetActions(
                processing,
                selectedProductIds,
                onDismiss,
                valueField,
                columnScope,
                valueRequired,
                onSubmit,
                change,
                selectedOperation,
                selectedMode,
                changeType,
                basedOnPurchasePrice
            )
        }
    )
    // Mode chips; switching mode keeps the typed text while the field below changes between amount
    // and percent.
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
        modifier = Modifier.padding(start = 5.dp)
    ) {
        SelectionFilterChip(
            selected = selectedMode.value == ProductBulkPriceMode.PERCENTAGE,
            onClick = {
                if (!processing) {
                    selectedMode.value = ProductBulkPriceMode.PERCENTAGE
                }
            },
            text = percentageModeLabel,
            enabled = !processing
        )
        SelectionFilterChip(
            selected = selectedMode.value == ProductBulkPriceMode.AMOUNT,
            onClick = {
                if (!processing) {
                    selectedMode.value = ProductBulkPriceMode.AMOUNT
                }
            },
            text = amountModeLabel,
            enabled = !processing
        )
    }
    // Clearing the dropdown reports a null id, which empties the selection; a choice is matched by
    // id and name.
    CustomDropdownMenuBox(
        selectedText = selectedOperation.value?.name.orEmpty(),
        isLoading = loading,
        onItemSelect = { id, name, key, data, selected ->
            onOperationSelect(operationOptions, selectedOperation, id, name, key, data, selected)
        },
        isRequired = false,
        isSheetLayout = false,
        labelText = operationTitle,
        data = operationOptions
    )
    // The based on purchase price option is hidden when the purchase price itself is the target.
    if (selectedOperation.value?.key != "PURCHASE_PRICE") {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Checkbox(
                checked = basedOnPurchasePrice.value,
                onCheckedChange = { checked -> onBasedOnPurchasePriceChange(processing, basedOnPurchasePrice, checked) },
                modifier = Modifier.pointerHoverIcon(icon = PointerIcon.Hand)
            )
            Text(
                text = basedOnPurchasePriceTitle,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
    // Amount mode uses the money field, whose decimal value is reformatted into the text; percent
    // mode uses a field limited to 6 characters, at most 100 and two decimals, so 150 and 12.345
    // are refused while 12.5 is kept.
    if (selectedMode.value == ProductBulkPriceMode.AMOUNT) {
        MoneyTextField(
            value = valueField.textField.value,
            label = amountTitle,
            imeAction = ImeAction.Done,
            error = valueField.error.value,
            onValueChange = { value ->
                valueField.textField.value = value
                if (valueField.error.value.isNotBlank()) {
                    valueField.error.value = ""
                }
            },
            onClear = {
                valueField.textField.value = it.copy(text = "")
                valueField.error.value = ""
            },
            onDecimalValueChange = { result -> setValueFieldMoneyText(valueField, currencyHelper, result) },
            platform = platform
        )
    } else {
        // The percent field uses the form field's focus requester.
        val focusRequester = valueField.focusRequester
        CustomTextField(
            value = valueField.textField.value,
            label = percentageTitle,
            keyboardType = KeyboardType.Decimal,
            imeAction = ImeAction.Done,
            error = valueField.error.value,
            onValueChange = { value ->
                valueField.textField.value = value
                if (valueField.error.value.isNotBlank()) {
                    valueField.error.value = ""
                }
            },
            onClear = {
                valueField.textField.value = it.copy(text = "")
                valueField.error.value = ""
            },
            onClickClear = true,
            leadingIcon = PhosphorIcons.Duotone.Percent,
            leadingIconComposable = { Text(text = "%") },
            maxLength = 6,
            maxValue = Decimal.of(100L),
            decimalCount = 2,
            focusRequester = focusRequester
        )
    }
    // Increase or decrease; clicks are ignored while busy.
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            RadioButton(
                selected = changeType.value == ProductBulkPriceChangeType.INCREASE,
                onClick = {
                    if (!processing) {
                        changeType.value = ProductBulkPriceChangeType.INCREASE
                    }
                },
                modifier = Modifier.pointerHoverIcon(icon = PointerIcon.Hand, overrideDescendants = true)
            )
            Text(text = increaseTitle)
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            RadioButton(
                selected = changeType.value == ProductBulkPriceChangeType.DECREASE,
                onClick = {
                    if (!processing) {
                        changeType.value = ProductBulkPriceChangeType.DECREASE
                    }
                },
                modifier = Modifier.pointerHoverIcon(icon = PointerIcon.Hand, overrideDescendants = true)
            )
            Text(text = decreaseTitle)
        }
    }
}

// This file is an excerpt of the product screen's top-level functions. It shows the
// icon content of the search toggle chip and two small wrappers that forward to
// the chip and the preview.
// Members used here, declared elsewhere in the file:
//   private fun GroupSearchToggleChip(modifier: Modifier, isActive: Boolean, onClick: () -> Unit)
//   private fun Preview()
// Content of the chip's click box: the icon centered in a 45dp square.
@Composable
private fun ColumnScope.groupSearchToggleChipContent(icon: ImageVector, iconColor: Color) {
    // The icon centered in a 45dp square.
    Box(
        modifier = Modifier.size(45.dp),
        contentAlignment = Alignment.Center
    ) {
        Icon(icon, contentDescription = null, tint = iconColor)
    }
}

@Composable
private fun groupSearchToggleChipCall(modifier: Modifier, isActive: Boolean, onClick: () -> Unit) {
    GroupSearchToggleChip(modifier, isActive, onClick)
}

@Composable
private fun previewCall() {
    Preview()
}

/**
 * Screen entry for the product list and the invoice product picker. It collects the paged lists,
 * reads permissions and stored preferences, handles the results of pin, visibility, price update,
 * print and export, and keeps two selections: selectedIds for bulk actions and the invoice
 * quantities with their order. Everything then goes to ProductContent, and the price sheet is
 * composed after it.
 */
@Composable
fun ProductScreen(
    viewModel: ProductViewModel = koinViewModel(),
    businessNavController: NavHostController = LocalBusinessNavController.current,
    mainNavController: NavHostController = LocalMainNavController.current,
    businessValue: BusinessValue = koinInject(),
    businessId: Long = businessValue.businessId,
    financialYearId: Long = businessValue.financialYearId,
    preferencesHelper: PreferencesHelper = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    isInvoiceSelectionMode: Boolean = false,
    initialProductIds: String? = null,
    openUpdatePriceSheetOnStart: Boolean = false,
) {
    // Both lists come from the view model; filterConfigs below is the filter set that the searches
    // and sheets write into.
    val productList = viewModel.productDataPaging.collectAsLazyPagingItems()
    val groupList = viewModel.groupDataPaging.collectAsLazyPagingItems()
    val productImagePreviewState by viewModel.productImagePreviewData
    val printData by viewModel.printData
    val exportExcelData by viewModel.exportExcelData
    val filter = viewModel.filterConfigs
    // Ids passed by the route, parsed once per route string; an empty list means no preselection.
    val routeProductIds = remember(initialProductIds) { toProductIdList(initialProductIds) }

    val coroutineScope = rememberCoroutineScope()
    // Saved with idSaver so the bulk selection is kept across recreation; the invoice quantities
    // below use plain remember and are refilled from the request on entry.
    val selectedIds = rememberSaveable(saver = idSaver()) { mutableStateListOf<Long>() }
    val selectedId = rememberSaveable { mutableStateOf<Long?>(null) }
    // Invoice selection: the map holds the quantity per product id and the list keeps the order in
    // which products were added, which is the order returned to the invoice.
    val invoiceSelectionItems = remember { mutableStateMapOf<Long, InvoiceProductSelectionItem>() }
    val invoiceSelectionOrder = remember { mutableStateListOf<Long>() }

    // Permission flags from the access profile; each gates its menu entry, button or navigation.
    val canSaveProduct = businessValue.accessProfile.hasPermission("product.save")
    val canEditProduct = businessValue.accessProfile.hasPermission("product.edit")
    val canDeleteProduct = businessValue.accessProfile.hasPermission("product.delete")
    val canPrintProduct = businessValue.accessProfile.hasPermission("product.print")
    val canExportExcelProduct = businessValue.accessProfile.hasPermission("product.excel")
    val canUpdateProductPriceList = businessValue.accessProfile.hasPermission("product.update_price_list")
    // Without this permission a product click shows an access snackbar instead of opening the
    // product view.
    val canOpenProductAccountCard = businessValue.accessProfile.hasPermission("product.account_card")
    // True while any product has a quantity above the epsilon; it enables the done and clear
    // buttons.
    val hasInvoiceSelection by remember {
        derivedStateOf {
            invoiceSelectionItems.values.any { it.quantity > PRODUCT_SELECTION_EPSILON }
        }
    }

    // The invoice screen hands its selection request over through the previous back stack entry.
    val invoiceSelectionRequestJson = remember(isInvoiceSelectionMode) {
        if (isInvoiceSelectionMode) {
            mainNavController
                .previousBackStackEntry
                ?.savedStateHandle
                ?.get<String>("invoice_product_selection_request")
        } else {
            null
        }
    }
    // A missing or unreadable request becomes an empty request, so the screen still works in
    // invoice mode without one.
    val invoiceSelectionRequest = remember(invoiceSelectionRequestJson) {
        invoiceSelectionRequestJson?.toInvoiceProductSelectionRequestOrNull()
            ?: InvoiceProductSelectionRequest()
    }
    // Waste invoices pick only products with positive stock; sale invoices do so when the request
    // asks to hide zero stock items. These flags choose which filters the filter sheet hides and
    // which it writes again after applying.
    val isWastePositiveStockInvoiceSelection =
        isInvoiceSelectionMode && invoiceSelectionRequest.invoiceType == InvoiceType.WASTE
    val isSalePositiveStockInvoiceSelection =
        isInvoiceSelectionMode &&
            invoiceSelectionRequest.invoiceType == InvoiceType.SALE &&
            invoiceSelectionRequest.hideZeroStockItems
    val isPositiveStockInvoiceSelection =
        isWastePositiveStockInvoiceSelection || isSalePositiveStockInvoiceSelection
    DisposableEffect(
        isWastePositiveStockInvoiceSelection,
        isSalePositiveStockInvoiceSelection,
    ) {
        onDispose { }
    }

    // On entering invoice mode, both selections are emptied and the request's earlier items with a
    // positive quantity are loaded, each id added to the order once, in request order.
    LaunchedEffect(isInvoiceSelectionMode, invoiceSelectionRequestJson) {
        if (!isInvoiceSelectionMode) return@LaunchedEffect
        selectedIds.clear()
        invoiceSelectionItems.clear()
        invoiceSelectionOrder.clear()
        invoiceSelectionRequest.selectedItems
            .filter { it.quantity > PRODUCT_SELECTION_EPSILON }
            .forEach { item ->
                invoiceSelectionItems[item.product.id] = item
                if (!invoiceSelectionOrder.contains(item.product.id)) {
                    invoiceSelectionOrder.add(item.product.id)
                }
            }
    }

    // Print state: the print type that is running, the chosen page type, and the loading flags of
    // the print and Excel buttons.
    val printType = remember { mutableStateOf<PrintType?>(null) }
    val pageType = remember { mutableStateOf(PageType.A4_LANDSCAPE) }
    val isPrintButtonLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }
    val isExportExcelButtonLoading = rememberSaveable { mutableStateOf(false) }
    val showFilterBottomSheet = remember { mutableStateOf(false) }
    val showPrintBottomSheet = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    // Each increment resets the price sheet's form and rebuilds its operation list.
    var updateSheetResetKey by remember { mutableIntStateOf(0) }
    val showUpdatePriceSheet = remember { mutableStateOf(false) }

    DisposableEffect(routeProductIds) {
        onDispose { }
    }

    // Route ids replace the selection and refresh the list; with openUpdatePriceSheetOnStart the
    // price sheet opens at once for them, after its form is reset and the earlier update state
    // cleared.
    LaunchedEffect(routeProductIds, openUpdatePriceSheetOnStart) {
        if (routeProductIds.isEmpty()) return@LaunchedEffect
        selectedIds.clear()
        selectedIds.addAll(routeProductIds)
        productList.refresh()
        if (openUpdatePriceSheetOnStart) {
            updateSheetResetKey++
            viewModel.clearProductBulkPriceUpdate()
            showUpdatePriceSheet.value = true
        }
    }

    // Price lists are loaded once, for the operation dropdown.
    LaunchedEffect(Unit) {
        viewModel.getProductPriceList()
    }

    val productPriceListState by viewModel.productPriceListData
    val productBulkPriceUpdateState by viewModel.productBulkPriceUpdateData
    val isPriceListLoading = productPriceListState is State.Loading
    val isUpdatePriceLoading = productBulkPriceUpdateState is State.Loading

    val noProductSelectedMessage = stringResource(TextKey.no_product_is_selected)
    val maxPinLimitMessage = stringResource(TextKey.pin_limit)
    val statusChangedMessage = stringResource(TextKey.status_changed)
    val noAccessToThisSectionMessage = stringResource(TextKey.section_access_denied)

    // An error clears the update state so the next submit starts clean; the sheet stays open.
    productBulkPriceUpdateState.Result { state ->
        when (state) {
            is State.Error -> viewModel.clearProductBulkPriceUpdate()
            is State.Empty, is State.Loading, is State.Success -> Unit
        }
    }

    // A Success runs the effect once per state object: snackbar, close the sheet, clear the
    // selection, reset the form, refresh, then clear the state, which takes this block out of
    // composition.
    val updateSuccessState = productBulkPriceUpdateState as? State.Success
    updateSuccessState?.let {
        val pricesBulkUpdateSuccessString = stringResource(TextKey.prices_updated)
        LaunchedEffect(updateSuccessState) {
            mySnackBar.showSuccessSnackbar(
                pricesBulkUpdateSuccessString,
                duration = StackedSnackbarDuration.Short,
            )
            showUpdatePriceSheet.value = false
            selectedIds.clear()
            updateSheetResetKey++
            productList.refresh()
            viewModel.clearProductBulkPriceUpdate()
        }
    }

    val pinProductState by viewModel.pinProductData
    val unpinProductState by viewModel.unpinProductData
    val showProductState by viewModel.showProductData
    val hideProductState by viewModel.hideProductData

    // Pin and unpin both refresh the products and groups and show the status snackbar on success;
    // success or error clears the pin states.
    pinProductState.Result { state ->
        when (state) {
            is State.Success -> {
                productList.refresh()
                groupList.refresh()
                mySnackBar.showSuccessSnackbar(statusChangedMessage, duration = StackedSnackbarDuration.Short)
                viewModel.clearPinStates()
            }
            is State.Error -> viewModel.clearPinStates()
            is State.Empty, is State.Loading -> Unit
        }
    }

    unpinProductState.Result { state ->
        when (state) {
            is State.Success -> {
                productList.refresh()
                groupList.refresh()
                mySnackBar.showSuccessSnackbar(statusChangedMessage, duration = StackedSnackbarDuration.Short)
                viewModel.clearPinStates()
            }
            is State.Error -> viewModel.clearPinStates()
            is State.Empty, is State.Loading -> Unit
        }
    }

    // Show and hide also clear the selection on success.
    showProductState.Result { state ->
        when (state) {
            is State.Success -> {
                selectedIds.clear()
                productList.refresh()
                groupList.refresh()
                mySnackBar.showSuccessSnackbar(statusChangedMessage, duration = StackedSnackbarDuration.Short)
                viewModel.clearVisibilityStates()
            }
            is State.Error -> viewModel.clearVisibilityStates()
            is State.Empty, is State.Loading -> Unit
        }
    }

    hideProductState.Result { state ->
        when (state) {
            is State.Success -> {
                selectedIds.clear()
                productList.refresh()
                groupList.refresh()
                mySnackBar.showSuccessSnackbar(statusChangedMessage, duration = StackedSnackbarDuration.Short)
                viewModel.clearVisibilityStates()
            }
            is State.Error -> viewModel.clearVisibilityStates()
            is State.Empty, is State.Loading -> Unit
        }
    }

    // Paging errors of the product list are reported by HandlePagingError.
    HandlePagingError(productList)

    // HandlePrintState receives the print result, the button's loading state and the chosen print
    // and page types; its trailing lambda closes the print sheet.
    HandlePrintState(printData, isPrintButtonLoading, printType.value, pageType.value) {
        showPrintBottomSheet.value = false
    }
    HandleExcelState(exportExcelData, isExportExcelButtonLoading)

    val platform = getPlatform()
    val defaultListViewType = defaultListViewTypeForPlatform(platform)
    // The stored view type name is read as state; a blank value or a name ListViewType lacks gives
    // the platform default. Example: a stored GRID gives GRID, any unknown text gives the default.
    val storedListViewType =
        preferencesHelper.getString(preferencesFKeys.productListViewType, defaultListViewType.name)
            .collectAsState(defaultListViewType.name).value
    val listViewType = if (storedListViewType.isNullOrBlank()) {
        defaultListViewType
    } else {
        runCatching { ListViewType.valueOf(storedListViewType) }.getOrElse { defaultListViewType }
    }

    val defaultOrderColumn = ProductOrderColumn.ID_DESC
    // Same for the sort: a blank or unknown name falls back to ID_DESC.
    val storedOrderColumn = preferencesHelper.getString(preferencesFKeys.productListSort)
        .collectAsState(defaultOrderColumn.name).value
    val resolvedOrderColumn = if (storedOrderColumn.isNullOrBlank()) {
        defaultOrderColumn
    } else {
        runCatching { ProductOrderColumn.valueOf(storedOrderColumn) }.getOrElse { defaultOrderColumn }
    }

    // Keep the order filter in sync with the stored sort preference.
    val orderFilterItem = filter[ProductFilter.OrderColumn]
    val filterOrderValue = orderFilterItem?.value?.value
    // Written only when it differs, so this check during composition does not write the same value
    // on each recomposition.
    if (filterOrderValue != resolvedOrderColumn.name && orderFilterItem != null) {
        orderFilterItem.value?.value = resolvedOrderColumn.name
    }

    val featureComingSoonString = stringResource(TextKey.feature_coming_soon)

    // Back first clears a selection; only without one does it leave, through the main nav
    // controller in invoice mode and the business nav controller otherwise.
    val handleBackClick = {
        if (selectedIds.isNotEmpty()) {
            selectedIds.clear()
        } else if (isInvoiceSelectionMode) {
            mainNavController.navigateUp()
        } else {
            businessNavController.navigateUp()
        }
    }

    PlatformBackHandler {
        handleBackClick()
    }

    // The order shown in the sort dropdown is read back from the filter, with ID_DESC for a blank
    // or unknown value.
    val filterOrderName = filter[ProductFilter.OrderColumn]?.value?.value
    val orderColumn = if (filterOrderName.isNullOrBlank()) {
        defaultOrderColumn
    } else {
        runCatching { ProductOrderColumn.valueOf(filterOrderName) }.getOrElse { defaultOrderColumn }
    }

    // The selected group id, null for none or for a non-numeric value.
    val groupId = filter[ProductFilter.GroupId]?.value?.value?.toLongOrNull()

    // Used for typed quantities: a value above the epsilon stores the entry and appends the id
    // only when it is new, so editing keeps the product's place; any other value removes it. The
    // increase and decrease buttons use the top-level helper instead.
    fun setInvoiceSelectionQuantity(product: ProductItemResponse, quantity: Decimal) {
        if (quantity > PRODUCT_SELECTION_EPSILON) {
            invoiceSelectionItems[product.id] = product.toInvoiceSelectionItem(quantity)
            if (!invoiceSelectionOrder.contains(product.id)) {
                invoiceSelectionOrder.add(product.id)
            }
        } else {
            invoiceSelectionItems.remove(product.id)
            invoiceSelectionOrder.remove(product.id)
        }
    }

    fun clearInvoiceSelection() {
        invoiceSelectionItems.clear()
        invoiceSelectionOrder.clear()
    }

    // Returns the selected items, in selection order, to the invoice screen.
    fun submitInvoiceSelection(product: ProductItemResponse? = null) {
        // A tapped product without an entry is added with quantity 1 at the end; one already
        // present keeps its quantity. The order list is mapped to entries, skipping ids that have
        // none, and stored as the string from toInvoiceProductSelectionResultJson.
        if (product != null && !invoiceSelectionItems.containsKey(product.id)) {
            invoiceSelectionItems[product.id] = product.toInvoiceSelectionItem(Decimal.parse("1"))
            invoiceSelectionOrder.add(product.id)
        }
        val items = invoiceSelectionOrder.mapNotNull { invoiceSelectionItems[it] }
        mainNavController.previousBackStackEntry
            ?.savedStateHandle
            ?.set("invoice_product_selection_result", items.toInvoiceProductSelectionResultJson())
        mainNavController.navigateUp()
    }

    // Arguments are positional and follow ProductContent's parameter order; the Excel export
    // loading flag fills moreButtonLoading, so the more button shows a spinner during an export.
    ProductContent(
        productList,
        groupList,
        selectedIds,
        businessId,
        financialYearId,
        listViewType,
        orderColumn,
        groupId,
        canSaveProduct,
        canEditProduct,
        canDeleteProduct,
        canPrintProduct,
        canExportExcelProduct,
        canUpdateProductPriceList,
        viewModel.includeHiddenProducts.value,
        showFilterBottomSheet,
        showPrintBottomSheet,
        isExportExcelButtonLoading.value,
        { query: String, isFromGroup: Boolean ->
            filter.applyProductSearch(query, isFromGroup)
        },
        { selectedGroupId: Long? ->
            filter[ProductFilter.GroupId]?.value?.value = selectedGroupId?.toString()
        },
        { type: ListViewType ->
            coroutineScope.launch {
                // Stored as the enum name; the stored value is read back above as state, so the
                // layout switches once the write completes.
                preferencesHelper.putString(preferencesFKeys.productListViewType, type.name)
            }
        },
        { column: ProductOrderColumn ->
            coroutineScope.launch {
                preferencesHelper.putString(preferencesFKeys.productListSort, column.name)
            }
        },
        { handleBackClick() },
        { product: ProductItemResponse ->
            if (isInvoiceSelectionMode) {
                // In invoice mode a tap returns the selection with this product; otherwise the
                // product view opens when allowed.
                submitInvoiceSelection(product)
            } else if (canOpenProductAccountCard) {
                businessNavController.navigate(Routes.ProductView(product.id))
            } else {
                mySnackBar.showInfoSnackbar(
                    noAccessToThisSectionMessage,
                    duration = StackedSnackbarDuration.Short,
                )
            }
        },
        {
            // In invoice mode the add form opens as a dialog route, limited to products for waste
            // invoices; ALL sends no type.
            if (isInvoiceSelectionMode) {
                val productType = invoiceSelectionRequest.toSelectionDropdownProductType()
                    .takeIf { it != DropdownProductType.ALL }
                mainNavController.navigate(Routes.DialogOperationProduct(productType = productType?.name))
            } else {
                mainNavController.navigate(Routes.OperationProduct())
            }
        },
        { id: Long ->
            selectedIds.clear()
            // Edit clears the selection first, then opens the form as a dialog in invoice mode or
            // as a screen otherwise.
            if (isInvoiceSelectionMode) {
                mainNavController.navigate(Routes.DialogOperationProduct(id))
            } else {
                mainNavController.navigate(Routes.OperationProduct(id))
            }
        },
        { id: Long ->
            selectedId.value = id
            // The id is kept for the dialog, whose request uses it only when no products are
            // ticked.
            showDeleteDialog.value = true
        },
        {
            // The export is given the current selection.
            viewModel.productExportExcel(selectedIds)
        },
        {
            // The price sheet needs a selection; with one, the form is reset and the earlier
            // update state cleared before it opens.
            if (selectedIds.isEmpty()) {
                mySnackBar.showInfoSnackbar(noProductSelectedMessage, duration = StackedSnackbarDuration.Short)
            } else {
                updateSheetResetKey++
                viewModel.clearProductBulkPriceUpdate()
                showUpdatePriceSheet.value = true
            }
        },
        {
            // Shared by import and barcode printing.
            mySnackBar.showInfoSnackbar(featureComingSoonString, duration = StackedSnackbarDuration.Long)
        },
        { product: ProductItemResponse ->
            if (viewModel.isPinLimitReached(productList.itemSnapshotList.items)) {
                mySnackBar.showInfoSnackbar(maxPinLimitMessage, duration = StackedSnackbarDuration.Short)
            } else {
                viewModel.pinProduct(product.id)
            }
        },
        { product: ProductItemResponse -> viewModel.unpinProduct(product.id) },
        { product: ProductItemResponse -> viewModel.showProduct(product.id) },
        { product: ProductItemResponse -> viewModel.hideProduct(product.id) },
        { ids: Collection<Long> -> viewModel.showProducts(ids.toList()) },
        { ids: Collection<Long> -> viewModel.hideProducts(ids.toList()) },
        { include: Boolean ->
            selectedIds.clear()
            // Changing whether hidden products are listed clears the selection first.
            viewModel.updateIncludeHiddenProducts(include)
        },
        {
            // The filter sheet; applying it refreshes the product list.
            ProductFilterBottomSheet(
                showBottomSheet = showFilterBottomSheet,
                filter = filter,
                groupList = groupList,
                onlyProducts = isWastePositiveStockInvoiceSelection,
                onlyPositiveStock = isPositiveStockInvoiceSelection,
                hideZeroStockItems = isSalePositiveStockInvoiceSelection,
                onApply = { productList.refresh() },
            )
            // Print records the type as running before calling productPrint with the chosen page
            // type, columns and the selected ids.
            ProductPrintBottomSheet(
                showBottomSheet = showPrintBottomSheet,
                pageType = pageType,
                preferencesFKeys = preferencesFKeys,
                loadingPrintType = isPrintButtonLoading.value,
                onPrint = { type, pType, printColumnList ->
                    printType.value = type
                    isPrintButtonLoading.value = type
                    viewModel.productPrint(pType, printColumnList, selectedIds.toList())
                },
            )
            // Every ticked product is deleted; without a tick, the one chosen.
            DeleteProductDialog(
                showDeleteDialog,
                ProductMultiIdRequest(selectedIds.map { ProductIdRequest(id = it) }.ifEmpty { listOf(ProductIdRequest(id = selectedId.value)) }.toMutableList()),
                viewModel,
                onDone = {
                    selectedIds.clear()
                    productList.refresh()
                    groupList.refresh()
                },
            )
        },
        platform,
        isInvoiceSelectionMode,
        hasInvoiceSelection,
        invoiceSelectionItems,
        productImagePreviewState,
        viewModel::getProductImagePreview,
        viewModel::clearProductImagePreview,
        {
            // Done sends the selection back only when there is one.
            if (hasInvoiceSelection) {
                submitInvoiceSelection()
            }
        },
        {
            clearInvoiceSelection()
        },
        { product: ProductItemResponse ->
            productScreenIncreaseInvoiceQuantity(invoiceSelectionItems, invoiceSelectionOrder, product)
        },
        { product: ProductItemResponse ->
            productScreenDecreaseInvoiceQuantity(invoiceSelectionItems, invoiceSelectionOrder, product)
        },
        ::setInvoiceSelectionQuantity,
    )

    // Composed after ProductContent. The selected ids are copied on each recomposition; dismissing
    // hides the sheet and clears the update state.
    UpdateProductPricesBottomSheet(
        showUpdatePriceSheet.value,
        updateSheetResetKey,
        isPriceListLoading,
        isUpdatePriceLoading,
        selectedIds.toList(),
        viewModel.productPriceListItems,
        {
            showUpdatePriceSheet.value = false
            viewModel.clearProductBulkPriceUpdate()
        },
        { request -> viewModel.updateProductPrices(request) },
    )

    // Both lists refresh whenever the screen resumes.
    OnResume {
        productList.refresh()
        groupList.refresh()
    }
}

/**
 * Waste invoices limit new products to the PRODUCT type; any other invoice type allows both.
 */
private fun InvoiceProductSelectionRequest.toSelectionDropdownProductType(): DropdownProductType =
    if (invoiceType == InvoiceType.WASTE) DropdownProductType.PRODUCT else DropdownProductType.ALL

private fun ProductItemResponse.toInvoiceSelectionItem(quantity: Decimal): InvoiceProductSelectionItem =
    InvoiceProductSelectionItem(
        product = this,
        quantity = quantity,
    )

/**
 * A product list row, used by this screen and by the choose screen. While any product is selected,
 * a click toggles this product instead of opening it, and the row's shape rounds three corners at
 * 22dp and leaves the bottom-end corner square.
 */
@Composable
fun ProductListItemContent(
    item: ProductItemResponse,
    businessId: Long = 0L,
    financialYearId: Long = 0L,
    selectedIds: SnapshotStateList<Long> = mutableStateListOf(),
    onEditClick: (Long) -> Unit = { _ -> },
    onDeleteClick: (Long) -> Unit = { _ -> },
    onPinClick: (ProductItemResponse) -> Unit = { _ -> },
    onUnpinClick: (ProductItemResponse) -> Unit = { _ -> },
    onShowClick: (ProductItemResponse) -> Unit = { _ -> },
    onHideClick: (ProductItemResponse) -> Unit = { _ -> },
    onClick: (ProductItemResponse) -> Unit = { _ -> },
    canEditProduct: Boolean = true,
    canDeleteProduct: Boolean = true,
    canPinProduct: Boolean = true,
    isSelectScreen: Boolean = false,
    showActionsInSelectScreen: Boolean = false,
    showSelectionQuantityControl: Boolean = false,
    selectionQuantity: Decimal = Decimal.ZERO,
    onIncreaseSelection: () -> Unit = {},
    onDecreaseSelection: () -> Unit = {},
    isEditingSelectionQuantity: Boolean = false,
    onEditSelectionQuantity: () -> Unit = {},
    onDismissSelectionQuantity: () -> Unit = {},
    onSelectionQuantityChange: (Decimal) -> Unit = { _ -> },
    platform: Platform = getPlatform(),
    imagePreviewEnabled: Boolean = false,
    onImagePreviewClick: () -> Unit = {},
) {
    val showMenu = remember { mutableStateOf(false) }
    // Windows up to MD put the sales price under the stock line instead of beside the quantity
    // control.
    val showSalePriceBelowStock = LocalWindowSize.current.width.isLessThanOrEqualTo(WindowType.MD)
    // Toggles the product in selectedIds: adds it when absent, removes it when present.
    val onCheckBoxClick = remember(selectedIds, item) {
        {
            if (selectedIds.contains(item.id) != true) {
                selectedIds.add(item.id)
            } else {
                selectedIds.remove(item.id)
            }
            Unit
        }
    }
    ClickBox(
        modifier = Modifier.fillMaxWidth(),
        shape = if (selectedIds.isNotEmpty()) RoundedCornerShape(
            topStart = 22.dp,
            topEnd = 22.dp,
            bottomStart = 22.dp,
            bottomEnd = 0.dp
        ) else null,
        // While a selection is active, a click toggles the item's selection instead of opening it
        onClick = remember(selectedIds, onClick, item, onCheckBoxClick) {
            {
                if (selectedIds.isEmpty()) onClick.invoke(item) else onCheckBoxClick.invoke()
            }
        }
    ) {
        // The body receives the same selection, flags and callbacks, including the toggle used by
        // its checkbox.
        ProductListItemBody(
            selectedIds = selectedIds,
            item = item,
            businessId = businessId,
            financialYearId = financialYearId,
            imagePreviewEnabled = imagePreviewEnabled,
            onImagePreviewClick = onImagePreviewClick,
            isSelectScreen = isSelectScreen,
            showSelectionQuantityControl = showSelectionQuantityControl,
            showSalePriceBelowStock = showSalePriceBelowStock,
            selectionQuantity = selectionQuantity,
            isEditingSelectionQuantity = isEditingSelectionQuantity,
            onEditSelectionQuantity = onEditSelectionQuantity,
            onDismissSelectionQuantity = onDismissSelectionQuantity,
            onSelectionQuantityChange = onSelectionQuantityChange,
            onIncreaseSelection = onIncreaseSelection,
            onDecreaseSelection = onDecreaseSelection,
            platform = platform,
            showActionsInSelectScreen = showActionsInSelectScreen,
            showMenu = showMenu,
            onEditClick = onEditClick,
            onDeleteClick = onDeleteClick,
            onPinClick = onPinClick,
            onUnpinClick = onUnpinClick,
            onShowClick = onShowClick,
            onHideClick = onHideClick,
            canEditProduct = canEditProduct,
            canDeleteProduct = canDeleteProduct,
            canPinProduct = canPinProduct,
            onCheckBoxClick = onCheckBoxClick
        )
    }
}

// Sales price block: a label above the formatted price, aligned to the end.
@Composable
private fun ProductSelectionSalePrice(modifier: Modifier = Modifier, item: ProductItemResponse) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.End
    ) {
        BasicText(
            text = stringResource(TextKey.sales_price),
            style = MaterialTheme.typography.bodySmall.copy(
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            ),
            maxLines = 1,
            autoSize = TextAutoSize.StepBased(
                minFontSize = 8.sp,
                maxFontSize = 11.sp
            )
        )
        BasicText(
            text = item.salesPrice.formatCurrency(showSymbol = true),
            style = MaterialTheme.typography.bodySmall.copy(
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.End,
            ),
            maxLines = 2,
            autoSize = TextAutoSize.StepBased(
                minFontSize = 8.sp,
                maxFontSize = 12.sp
            )
        )
    }
}

// Applies the positive-stock filters for invoice selection and restores the previous state on dispose.
private fun DisposableEffectScope.inventoryFilterEffect(
    viewModel: ProductViewModel,
    isSalePositiveStockInvoiceSelection: Boolean,
    isPositiveStockInvoiceSelection: Boolean,
    filter: Map<ProductFilter, FilterMutableItem>,
    isWastePositiveStockInvoiceSelection: Boolean,
): DisposableEffectResult {
    // The service inventory flag is set for sale invoices that hide zero stock and is restored on
    // dispose in both branches.
    val previousIncludeServicesWithInventoryType = viewModel.includeServicesWithInventoryType.value
    viewModel.includeServicesWithInventoryType.value = isSalePositiveStockInvoiceSelection
    // Without a positive stock selection no filter is changed, so only the flag is restored.
    if (!isPositiveStockInvoiceSelection) {
        return onDispose {
            viewModel.includeServicesWithInventoryType.value = previousIncludeServicesWithInventoryType
        }
    }
    // The current type and inventory filters are saved first, so disposing puts back what was
    // there before; a null filter type is restored as EQUALS.
    val productTypeFilter = filter[ProductFilter.ProductType]
    val inventoryTypeFilter = filter[ProductFilter.InventoryType]
    val previousProductTypeValue = productTypeFilter?.value?.value
    val previousProductTypeSecondValue = productTypeFilter?.secondValue?.value
    val previousProductTypeFilterType = productTypeFilter?.filterType?.value
    val previousInventoryTypeValue = inventoryTypeFilter?.value?.value
    val previousInventoryTypeSecondValue = inventoryTypeFilter?.secondValue?.value
    val previousInventoryTypeFilterType = inventoryTypeFilter?.filterType?.value
    // Waste invoices also limit the type to PRODUCT.
    if (isWastePositiveStockInvoiceSelection) {
        applyProductTypeFilter(filter, ProductType.PRODUCT)
    }
    applyProductInventoryTypeFilter(filter, InventoryType.POSITIVE)
    return onDispose {
        viewModel.includeServicesWithInventoryType.value = previousIncludeServicesWithInventoryType
        productTypeFilter?.value?.value = previousProductTypeValue
        productTypeFilter?.secondValue?.value = previousProductTypeSecondValue
        productTypeFilter?.filterType?.value = previousProductTypeFilterType ?: FilterType.EQUALS
        inventoryTypeFilter?.value?.value = previousInventoryTypeValue
        inventoryTypeFilter?.secondValue?.value = previousInventoryTypeSecondValue
        inventoryTypeFilter?.filterType?.value = previousInventoryTypeFilterType ?: FilterType.EQUALS
    }
}

// Applies the product ids from the route and restores the previous filter on dispose.
private fun DisposableEffectScope.productIdsFilterEffect(
    filter: Map<ProductFilter, FilterMutableItem>,
    routeProductIds: List<Long>,
): DisposableEffectResult {
    // Saves the product ids filter before changing it, and restores it on dispose even when the
    // route gave no ids.
    val productIdsFilter = filter[ProductFilter.ProductIds]
    val previousValue = productIdsFilter?.value?.value
    val previousSecondValue = productIdsFilter?.secondValue?.value
    val previousFilterType = productIdsFilter?.filterType?.value
    if (routeProductIds.isNotEmpty()) {
        applyProductIdsFilter(filter, routeProductIds)
    }
    return onDispose {
        productIdsFilter?.value?.value = previousValue
        productIdsFilter?.secondValue?.value = previousSecondValue
        productIdsFilter?.filterType?.value = previousFilterType ?: FilterType.EQUALS
    }
}

/**
 * Forwards the search text and mode to the filter.
 */
private fun onSearch(
    filter: Map<ProductFilter, FilterMutableItem>,
    text: String,
    isGroupSearchActive: Boolean,
) {
    applyProductSearch(filter, text, isGroupSearchActive)
}

/**
 * Writes the group id as text, or null to clear the group.
 */
private fun onGroupSelected(
    filter: Map<ProductFilter, FilterMutableItem>,
    id: Long?,
) {
    filter[ProductFilter.GroupId]?.value?.value = id?.toString()
}

/**
 * Saves the view type in the background; the stored preference is what selects the layout.
 */
private fun onViewTypeChanged(
    coroutineScope: CoroutineScope,
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    viewType: ListViewType,
) {
    coroutineScope.launch {
        preferencesHelper.putString(
            key = preferencesFKeys.productListViewType,
            value = viewType.toString()
        )
    }
}

private fun onSortChanged(
    coroutineScope: CoroutineScope,
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    sort: ProductOrderColumn,
) {
    coroutineScope.launch {
        preferencesHelper.putString(
            key = preferencesFKeys.productListSort,
            value = sort.toString()
        )
    }
}

/**
 * Outside invoice mode a product opens its view, or shows a warning without access; in invoice
 * mode it is handed to submitProductIfNotAlreadySelected.
 */
private fun onProductClick(
    isInvoiceSelectionMode: Boolean,
    canOpenProductAccountCard: Boolean,
    businessNavController: NavHostController,
    mySnackBar: StackedSnakbarHostState,
    noAccessToThisSectionString: String,
    invoiceSelectionItems: SnapshotStateMap<Long, ProductItemResponse>,
    invoiceSelectionOrder: SnapshotStateList<Long>,
    mainNavController: NavHostController,
    item: ProductItemResponse,
    submitProductIfNotAlreadySelected: (
        SnapshotStateMap<Long, ProductItemResponse>,
        SnapshotStateList<Long>,
        NavHostController,
        ProductItemResponse,
    ) -> Unit,
) {
    if (!isInvoiceSelectionMode) {
        if (canOpenProductAccountCard) {
            businessNavController.navigate(Routes.ProductView(item.id))
        } else {
            mySnackBar.showWarningSnackbar(
                noAccessToThisSectionString,
                duration = StackedSnackbarDuration.Short
            )
        }
    } else {
        submitProductIfNotAlreadySelected(
            invoiceSelectionItems,
            invoiceSelectionOrder,
            mainNavController,
            item
        )
    }
}

// Edits the given product, or the only selected one when no id is given.
private fun onEdit(
    selectedIds: SnapshotStateList<Long>,
    mainNavController: NavHostController,
    isInvoiceSelectionMode: Boolean,
    id: Long?,
) {
    // With no id, only a selection of exactly one product is edited; none or several do nothing.
    val editId = id ?: selectedIds.singleOrNull()
    editId?.let {
        mainNavController.navigate(
            if (isInvoiceSelectionMode) Routes.DialogOperationProduct(it)
            else Routes.OperationProduct(it)
        )
    }
}

/**
 * Opens the delete dialog and keeps the id it was opened for.
 */
private fun onDelete(
    showDeleteDialog: MutableState<Boolean>,
    selectedId: MutableState<Long?>,
    id: Long?,
) {
    showDeleteDialog.value = true
    selectedId.value = id
}

/**
 * Warns when nothing is selected; otherwise resets the form, clears the earlier update state and
 * opens the price sheet.
 */
private fun onUpdatePrice(
    selectedIds: SnapshotStateList<Long>,
    mySnackBar: StackedSnakbarHostState,
    noProductSelectedString: String,
    viewModel: ProductViewModel,
    showUpdatePriceSheet: MutableState<Boolean>,
    updateSheetResetKey: MutableIntState,
) {
    if (selectedIds.isEmpty()) {
        mySnackBar.showWarningSnackbar(
            noProductSelectedString,
            duration = StackedSnackbarDuration.Short
        )
    } else {
        updateSheetResetKey.intValue = updateSheetResetKey.intValue + 1
        viewModel.clearProductBulkPriceUpdate()
        showUpdatePriceSheet.value = true
    }
}

// At most five products can be pinned at once.
private fun onPin(
    productList: LazyPagingItems<ProductItemResponse>,
    mySnackBar: StackedSnakbarHostState,
    maxPinLimitReachedString: String,
    viewModel: ProductViewModel,
    product: ProductItemResponse,
) {
    // Counts pinned products among the loaded items only; an already pinned product passes.
    // Example: with five pinned, pinning a sixth unpinned product shows the warning.
    val pinnedCount = productList.itemSnapshotList.items.count { it.isPinned }
    if (!product.isPinned && pinnedCount >= 5) {
        mySnackBar.showWarningSnackbar(
            maxPinLimitReachedString,
            duration = StackedSnackbarDuration.Short
        )
    } else {
        viewModel.pinProduct(product.id)
    }
}

private fun onUnpin(viewModel: ProductViewModel, product: ProductItemResponse) {
    viewModel.unpinProduct(product.id)
}

private fun onShowProduct(viewModel: ProductViewModel, product: ProductItemResponse) {
    viewModel.showProduct(product.id)
}

private fun onHideProduct(viewModel: ProductViewModel, product: ProductItemResponse) {
    viewModel.hideProduct(product.id)
}

private fun onShowProducts(viewModel: ProductViewModel, productIds: Collection<Long>) {
    viewModel.showProducts(productIds)
}

private fun onHideProducts(viewModel: ProductViewModel, productIds: Collection<Long>) {
    viewModel.hideProducts(productIds)
}

/**
 * Clears the selection and sets whether hidden products are included.
 */
private fun onIncludeHiddenChanged(
    selectedIds: SnapshotStateList<Long>,
    viewModel: ProductViewModel,
    includeHidden: Boolean,
) {
    selectedIds.clear()
    viewModel.includeHiddenProducts.value = includeHidden
}

// Copies the chosen filter values and re-applies the filters forced by the invoice selection.
private fun onFilterApplied(
    isWastePositiveStockInvoiceSelection: Boolean,
    filter: Map<ProductFilter, FilterMutableItem>,
    isPositiveStockInvoiceSelection: Boolean,
    filterValues: Map<Filter, FilterMutableItem>,
) {
    // Copies value, second value and filter type for each key found in the screen's filter; keys
    // the screen lacks are skipped.
    filterValues.forEach { (name, filterValue) ->
        filter[name]?.value?.value = filterValue.value?.value
        filter[name]?.secondValue?.value = filterValue.secondValue?.value
        filter[name]?.filterType?.value = filterValue.filterType.value
    }
    // The filters forced by the invoice type are written again after the copy, so the sheet's
    // values cannot undo them.
    if (isWastePositiveStockInvoiceSelection) {
        applyProductTypeFilter(filter, ProductType.PRODUCT)
    }
    if (isPositiveStockInvoiceSelection) {
        applyProductInventoryTypeFilter(filter, InventoryType.POSITIVE)
    }
}

/**
 * Records the print and page type, then asks the view model to print the chosen columns for the
 * selected ids.
 */
private fun onPrint(
    printType: MutableState<PrintType?>,
    pageType: MutableState<PageType?>,
    viewModel: ProductViewModel,
    selectedIds: SnapshotStateList<Long>,
    type: PrintType,
    pType: PageType,
    printColumnList: List<PrintColumn>,
) {
    printType.value = type
    pageType.value = pType
    viewModel.productPrint(pType, printColumnList, selectedIds)
}

// Filter, print and delete sheets shown on top of the product screen.
@Composable
private fun ProductScreenSheets(
    showFilterBottomSheet: MutableState<Boolean>,
    filter: Map<ProductFilter, FilterMutableItem>,
    isWastePositiveStockInvoiceSelection: Boolean,
    isPositiveStockInvoiceSelection: Boolean,
    showPrintBottomSheet: MutableState<Boolean>,
    preferencesFKeys: PreferencesFKeys,
    isPrintButtonLoading: MutableState<PrintType?>,
    viewModel: ProductViewModel,
    selectedIds: SnapshotStateList<Long>,
    showDeleteDialog: MutableState<Boolean>,
    productList: LazyPagingItems<ProductItemResponse>,
    groupList: LazyPagingItems<GroupItemResponse>,
    isSalePositiveStockInvoiceSelection: Boolean,
    printType: MutableState<PrintType?>,
    pageType: MutableState<PageType?>,
    selectedId: MutableState<Long?>,
) {
    val selectedRequests = selectedIds.map { ProductIdRequest(id = it) }
    // Without a multi-selection the single selected product is deleted.
    val deleteRequest = ProductMultiIdRequest(
            selectedRequests.ifEmpty { listOf(ProductIdRequest(id = selectedId.value)) }.toMutableList()
    )

    // The sheet lists filters that have a field type, minus those the invoice type forces: type
    // and inventory for waste, inventory for a sale that hides zero stock.
    FilterBottomSheet(
            showFilterBottomSheet,
            ProductFilter.entries
                    .filter { it.filterType != FilterFiledType.NONE }
                    .filterNot { filter ->
                        when {
                            isWastePositiveStockInvoiceSelection -> filter == ProductFilter.ProductType || filter == ProductFilter.InventoryType
                            isSalePositiveStockInvoiceSelection -> filter == ProductFilter.InventoryType
                            else -> false
                        }
                    }
                    .toMutableList(),
            filter.toMutableMap(),
            { checkedFilters -> productScreenFilterChange(isWastePositiveStockInvoiceSelection, filter, isPositiveStockInvoiceSelection, checkedFilters) }
    )

    // Remembered per view model and selection list.
    val onPrint = remember(viewModel, selectedIds) {
        { type: PrintType, pType: PageType, printColumnList: List<PrintColumn> -> productScreenPrintChange(printType, pageType, viewModel, selectedIds, type, pType, printColumnList) }
    }

    // Print sheet with every product column, the stored column and page type keys, and
    // A4_LANDSCAPE as the default page type.
    PrintBottomSheet(
            showPrintBottomSheet,
            ProductColumn.entries.toMutableList(),
            preferencesFKeys.productListPrintColumns,
            preferencesFKeys.productListPrintPageType,
            "A4_LANDSCAPE",
            isLoading = isPrintButtonLoading.value,
            onPrint = onPrint
    )

    // After a delete the selection is cleared and both lists refresh.
    DeleteProductDialog(
            showDeleteDialog,
            deleteRequest,
            onDelete = {
                selectedIds.clear()
                productList.refresh()
                groupList.refresh()
            }
    )
}

/**
 * Adds one to the current quantity, starting from zero, so the first tap selects the product with
 * quantity 1.
 */
private fun productScreenIncreaseInvoiceQuantity(
    invoiceSelectionItems: SnapshotStateMap<Long, InvoiceProductSelectionItem>,
    invoiceSelectionOrder: SnapshotStateList<Long>,
    product: ProductItemResponse
) {
    val quantity = invoiceSelectionItems[product.id]?.quantity ?: Decimal.ZERO
    productScreenSetInvoiceSelectionQuantity(invoiceSelectionItems, invoiceSelectionOrder, product, quantity.plus(Decimal.ONE))
}

/**
 * Subtracts one; reaching zero or less removes the product from the selection.
 */
private fun productScreenDecreaseInvoiceQuantity(
    invoiceSelectionItems: SnapshotStateMap<Long, InvoiceProductSelectionItem>,
    invoiceSelectionOrder: SnapshotStateList<Long>,
    product: ProductItemResponse
) {
    val quantity = invoiceSelectionItems[product.id]?.quantity ?: Decimal.ZERO
    productScreenSetInvoiceSelectionQuantity(invoiceSelectionItems, invoiceSelectionOrder, product, quantity.minus(Decimal.ONE))
}

private fun productScreenUpdatePrices(viewModel: ProductViewModel, request: ProductBulkPriceUpdateRequest) {
    viewModel.updateProductPrices(request)
}

/**
 * Marks the product as previewed, then asks for its detail images.
 */
private fun productContentRequestImagePreview(
    selectedProductForImagePreview: MutableState<ProductItemResponse?>,
    onProductImagePreviewRequest: (Long?) -> Unit,
    item: ProductItemResponse
) {
    selectedProductForImagePreview.value = item
    onProductImagePreviewRequest(item.id)
}

/**
 * Calls the dismiss callback when the effect leaves.
 */
private fun DisposableEffectScope.productContentImagePreviewEffect(
    onProductImagePreviewDismiss: () -> Unit
): DisposableEffectResult = onDispose(onProductImagePreviewDismiss)

// Opens the group search with focus and keyboard, or closes it, clearing the query.
private fun productContentToggleGroupSearch(
    searchTextField: FieldStates,
    keyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager,
    isGroupSearchActive: MutableState<Boolean>,
    shouldRevealSelectedGroup: MutableState<Boolean>
) {
    // Flips the mode first; opening focuses the field and shows the keyboard.
    val shouldActivateGroupSearch = !isGroupSearchActive.value
    isGroupSearchActive.value = shouldActivateGroupSearch
    if (shouldActivateGroupSearch) {
        searchTextField.focusRequester.requestFocus()
        keyboardController?.show()
    } else {
        // Closing empties the text, which makes the search effect report an empty query, and asks
        // for the selected group to be revealed.
        searchTextField.textField.value = searchTextField.textField.value.copy(text = "")
        shouldRevealSelectedGroup.value = true
        // Focus is cleared with force and the keyboard is hidden.
        focusManager.clearFocus(force = true)
        keyboardController?.hide()
    }
}

// Loaded groups, narrowed by name while the group search is active.
private fun productContentVisibleGroups(
    groupList: LazyPagingItems<GroupItemResponse>,
    searchQuery: String,
    isGroupSearchActive: MutableState<Boolean>
): List<GroupItemResponse> {
    // Only loaded groups are considered.
    val groups = groupList.itemSnapshotList.items
    // Matching ignores case, so ab matches Tab; outside group search, or with blank text, every
    // loaded group is returned.
    return if (isGroupSearchActive.value && searchQuery.isNotBlank()) {
        groups.filter { it.name.contains(searchQuery, ignoreCase = true) }
    } else {
        groups
    }
}

// Table row for one product, built from its position in the list.
@Composable
private fun ReorderableCollectionItemScope.ProductTableRowItem(
    selectedIds: SnapshotStateList<Long>,
    businessId: Long,
    financialYearId: Long,
    onItemClick: (ProductItemResponse) -> Unit,
    isInvoiceSelectionMode: Boolean,
    openProductImagePreview: (ProductItemResponse) -> Unit,
    index: Int,
    item: ProductItemResponse
) {
    // The image address and headers are built per row, matching productImageUrl and the content's
    // headers.
    val isSelected = selectedIds.contains(item.id)
    val url =
        "${AppConfig.API_URL}user/business/financial_year/product/product_image?product_id=${item.id}&image=${item.imageName}"
    val headers = NetworkHeaders.Builder()
        .set("BusinessId", businessId.toString())
        .set(
            "FinancialId",
            financialYearId.toString()
        ).build()

    // A row click goes to onItemClick; selection is changed through the checkbox cell.
    RowContent(
        isSelected,
        onClick = remember(
            onItemClick,
            item
        ) {
            { onItemClick(item) }
        }) {
        ProductTableRowContent(
            isSelected,
            selectedIds,
            item,
            index,
            url,
            headers,
            isInvoiceSelectionMode,
            openProductImagePreview,
            onItemClick
        )
    }
}

// List row for one product, including its invoice selection quantity controls.
@Composable
private fun ReorderableCollectionItemScope.ProductListRowItem(
    invoiceSelectionItems: Map<Long, InvoiceProductSelectionItem>,
    isInvoiceSelectionMode: Boolean,
    businessId: Long,
    financialYearId: Long,
    selectedIds: SnapshotStateList<Long>,
    onEditClick: (Long) -> Unit,
    onDeleteClick: (Long) -> Unit,
    onPinClick: (ProductItemResponse) -> Unit,
    onUnpinClick: (ProductItemResponse) -> Unit,
    onShowClick: (ProductItemResponse) -> Unit,
    onHideClick: (ProductItemResponse) -> Unit,
    onItemClick: (ProductItemResponse) -> Unit,
    canEditProduct: Boolean,
    canDeleteProduct: Boolean,
    canSaveProduct: Boolean,
    onIncreaseInvoiceSelection: (ProductItemResponse) -> Unit,
    onDecreaseInvoiceSelection: (ProductItemResponse) -> Unit,
    onInvoiceSelectionQuantityChange: (ProductItemResponse, Decimal) -> Unit,
    platform: Platform,
    openProductImagePreview: (ProductItemResponse) -> Unit,
    editingQuantityProductId: MutableState<Long?>,
    item: ProductItemResponse
) {
    // Quantity is zero when the product is not in the invoice selection.
    val quantity = invoiceSelectionItems[item.id]?.quantity
        ?: Decimal.ZERO
    val isEditingQuantity = editingQuantityProductId.value == item.id
    // Invoice mode and an image enable the preview button of this row.
    val isSelectable =
        isInvoiceSelectionMode && item.imageName > 0L

    // Positional: the three isInvoiceSelectionMode arguments fill isSelectScreen,
    // showActionsInSelectScreen and showSelectionQuantityControl, and isSelectable fills
    // imagePreviewEnabled.
    ProductListItemContent(
        item,
        businessId,
        financialYearId,
        selectedIds,
        onEditClick,
        onDeleteClick,
        onPinClick,
        onUnpinClick,
        onShowClick,
        onHideClick,
        onItemClick,
        canEditProduct,
        canDeleteProduct,
        canSaveProduct,
        isInvoiceSelectionMode,
        isInvoiceSelectionMode,
        isInvoiceSelectionMode,
        quantity,
        remember(
            onIncreaseInvoiceSelection,
            item
        ) {
            {
                onIncreaseInvoiceSelection(
                    item
                )
            }
        },
        remember(
            onDecreaseInvoiceSelection,
            item
        ) {
            {
                onDecreaseInvoiceSelection(
                    item
                )
            }
        },
        isEditingQuantity,
        remember(item) {
            {
                editingQuantityProductId.value = item.id
            }
        },
        // Only clears the editing state if this product is the one being edited.
        remember(item) {
            {
                if (editingQuantityProductId.value == item.id) {
                    editingQuantityProductId.value = null
                }
            }
        },
        remember(
            onInvoiceSelectionQuantityChange,
            item
        ) {
            { nextQuantity: Decimal ->
                onInvoiceSelectionQuantityChange(
                    item,
                    nextQuantity
                )
            }
        },
        platform,
        isSelectable,
        remember(
            openProductImagePreview,
            item
        ) {
            { openProductImagePreview(item) }
        }
    )
}

// Body of the product content: the group tree filter, the search field with its filter and
// sort buttons, the window-size dependent grid column count, and the product table.
@Composable
private fun productContentBody(
    groupList: LazyPagingItems<GroupItemResponse>,
    groupLazyListState: LazyListState,
    groupId: Long?,
    searchQuery: String,
    toggleGroupSearch: () -> Unit,
    onGroupItemClick: (Long?) -> Unit,
    contentScrollScope: CoroutineScope,
    productLazyListState: LazyListState,
    productLazyGridState: LazyGridState,
    productLazyTableState: LazyListState,
    selectedIds: SnapshotStateList<Long>,
    productList: LazyPagingItems<ProductItemResponse>,
    effectiveListViewType: ListViewType,
    platform: Platform,
    isGroupSearchActive: MutableState<Boolean>,
    searchTextField: FieldStates,
    searchPlaceholder: String,
    showFilterBottomSheet: MutableState<Boolean>,
    isInvoiceSelectionMode: Boolean,
    popupSortShow: MutableState<Boolean>,
    orderColumn: ProductOrderColumn,
    onSortItemClick: (ProductOrderColumn) -> Unit,
    onViewChangeClick: (ListViewType) -> Unit,
    businessId: Long,
    financialYearId: Long,
    onItemClick: (ProductItemResponse) -> Unit,
    openProductImagePreview: (ProductItemResponse) -> Unit,
    invoiceSelectionItems: Map<Long, InvoiceProductSelectionItem>,
    onEditClick: (Long) -> Unit,
    onDeleteClick: (Long) -> Unit,
    onPinClick: (ProductItemResponse) -> Unit,
    onUnpinClick: (ProductItemResponse) -> Unit,
    onShowClick: (ProductItemResponse) -> Unit,
    onHideClick: (ProductItemResponse) -> Unit,
    canEditProduct: Boolean,
    canDeleteProduct: Boolean,
    canSaveProduct: Boolean,
    onIncreaseInvoiceSelection: (ProductItemResponse) -> Unit,
    onDecreaseInvoiceSelection: (ProductItemResponse) -> Unit,
    onInvoiceSelectionQuantityChange: (ProductItemResponse, Decimal) -> Unit,
    editingQuantityProductId: MutableState<Long?>,
    paddingValue: PaddingValues,
) {
    // Column inside the Scaffold padding: group row, search and sort row, then the product table
    // filling the rest.
    Column(modifier = Modifier.fillMaxSize().padding(paddingValue)) {
        if (groupList.itemCount > 0) {
            GroupTreeFilterRow(
                groupList,
                groupLazyListState,
                groupId,
                currentGroupSearchActive(isGroupSearchActive),
                searchQuery,
                toggleGroupSearch,
                remember(
                    onGroupItemClick,
                    contentScrollScope,
                    productLazyListState,
                    productLazyGridState,
                    productLazyTableState
                ) {
                    { id: Long? ->
                        selectGroupAndScrollToTop(
                            onGroupItemClick,
                            contentScrollScope,
                            productLazyListState,
                            productLazyGridState,
                            productLazyTableState,
                            id
                        )
                    }
                }
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, end = 15.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Search field of up to 100 characters; its clear button empties the text through
            // onSearch.
            CustomTextField(
                modifier = Modifier.weight(1f, false),
                textFieldModifier = Modifier.heightIn(min = 55.dp),
                value = searchTextField.textField.value,
                shape = RoundedCornerShape(16.dp),
                leadingIcon = PhosphorIcons.Duotone.MagnifyingGlass,
                containerColor = MaterialTheme.colorScheme.surfaceContainer,
                focusRequester = searchTextField.focusRequester,
                error = searchTextField.error.value,
                hasBorder = false,
                readOnly = false,
                singleLine = true,
                placeholder = searchPlaceholder,
                maxLength = 100,
                onValueChange = remember(searchTextField) {
                    { value: TextFieldValue -> setSearchText(searchTextField, value) }
                },
                onSearch = remember(searchTextField) {
                    { value: TextFieldValue -> clearSearchText(searchTextField, value) }
                },
            )
            // The filter button opens the filter sheet; the show button opens the sort and view
            // dropdown.
            Row {
                Spacer(Modifier.width(8.dp))
                FilterButton(
                    onClick = remember(showFilterBottomSheet) {
                        { showFilterBottomSheet.value = true }
                    }
                )
                Spacer(Modifier.width(8.dp))
                Box {
                    ShowButton(
                        onClick = remember {
                            { popupSortShow.value = true }
                        }
                    )
                    val sortItems = ProductSort.entries.toMutableList()
                    // Table view is not offered while picking products for an invoice
                    val viewTypes = if (isInvoiceSelectionMode) {
                        mutableListOf(ListViewType.LIST, ListViewType.GRID)
                    } else {
                        mutableListOf(ListViewType.LIST, ListViewType.GRID, ListViewType.TABLE)
                    }
                    // The dropdown lists every ProductSort entry and the allowed view types, marks
                    // the current sort and layout, and reports changes.
                    SortDropDown(
                        popupSortShow,
                        sortItems,
                        viewTypes,
                        orderColumn,
                        effectiveListViewType,
                        remember(onSortItemClick) {
                            { column: OrderColumn -> sortByProductColumn(onSortItemClick, column) }
                        },
                        onViewChangeClick
                    )
                }
            }
        }
        // Grid column count grows with the window width
        val count = if (LocalWindowSize.current.width.isLessThanOrEqualTo(WindowType.MD)) {
            1
        } else if (LocalWindowSize.current.width.isLessThanOrEqualTo(WindowType.XL)) {
            2
        } else if (LocalWindowSize.current.width.isLessThanOrEqualTo(WindowType.XXL)) {
            3
        } else {
            4
        }
        // Every ProductColumn is a table column.
        val columns = ProductColumn.entries.toMutableList()
        val emptyTitle = stringResource(TextKey.no_product_or_service_found)
        val emptyDescription = stringResource(TextKey.tap_plus_to_add_a_product_or_service)
        val title = stringResource(TextKey.product_service)
        // Rows are keyed by product id; the row composables are passed under the wrapper's slot
        // names.
        Table(
            listState = productLazyListState,
            gridState = productLazyGridState,
            tableState = productLazyTableState,
            gridColumns = count,
            items = productList,
            key = remember {
                { item: ProductItemResponse -> productRowKey(item) }
            },
            columns = columns,
            viewType = effectiveListViewType,
            onRefresh = remember(productList, groupList) {
                {
                    productList.refresh()
                    groupList.refresh()
                }
            },
            onRetry = remember(productList, groupList) {
                {
                    productList.retry()
                    groupList.retry()
                }
            },
            emptyIcon = { modifier: Modifier ->
                Icon(
                    imageVector = PhosphorIcons.Duotone.Package,
                    contentDescription = null,
                    modifier = modifier,
                )
            },
            gridItem = { index: Int, item: ProductItemResponse ->
                productTableViewRow(
                    selectedIds,
                    businessId,
                    financialYearId,
                    onItemClick,
                    isInvoiceSelectionMode,
                    openProductImagePreview,
                    this,
                    index,
                    item
                )
            },
            listItem = { item: ProductItemResponse ->
                productListViewRow(
                    invoiceSelectionItems,
                    isInvoiceSelectionMode,
                    businessId,
                    financialYearId,
                    selectedIds,
                    onEditClick,
                    onDeleteClick,
                    onPinClick,
                    onUnpinClick,
                    onShowClick,
                    onHideClick,
                    onItemClick,
                    canEditProduct,
                    canDeleteProduct,
                    canSaveProduct,
                    onIncreaseInvoiceSelection,
                    onDecreaseInvoiceSelection,
                    onInvoiceSelectionQuantityChange,
                    platform,
                    openProductImagePreview,
                    editingQuantityProductId,
                    this,
                    item
                )
            },
            tableRow = { item: ProductItemResponse ->
                productGridViewCell(
                    invoiceSelectionItems,
                    isInvoiceSelectionMode,
                    businessId,
                    financialYearId,
                    selectedIds,
                    onEditClick,
                    onDeleteClick,
                    onPinClick,
                    onUnpinClick,
                    onShowClick,
                    onHideClick,
                    onItemClick,
                    canEditProduct,
                    canDeleteProduct,
                    canSaveProduct,
                    onIncreaseInvoiceSelection,
                    onDecreaseInvoiceSelection,
                    onInvoiceSelectionQuantityChange,
                    platform,
                    openProductImagePreview,
                    editingQuantityProductId,
                    item
                )
            },
            emptyTitle = emptyTitle,
            emptyDescription = emptyDescription,
            title = title,
            selectedCount = selectedIds.size,
            platform = platform,
            onRemoveSelection = remember(selectedIds) {
                { item: ProductItemResponse -> deselectProduct(selectedIds, item) }
            },
            onSelectionChange = remember(selectedIds) {
                { item: ProductItemResponse, checked: Boolean ->
                    setProductSelected(selectedIds, item, checked)
                }
            },
            isSelected = remember(selectedIds) { { item: ProductItemResponse -> isItemSelected(selectedIds, item) } },
        )
    }
}

/**
 * Content of a product grid item: the product image, the name and accounting code,
 * the stock label with status icons, the selection controls and the selection checkbox.
 */
@Composable
private fun ColumnScope.ProductGridItemContentBody(
    selectedIds: SnapshotStateList<Long>,
    item: ProductItemResponse,
    onCheckBoxClick: () -> Unit,
    businessId: Long,
    financialYearId: Long,
    imagePreviewEnabled: Boolean,
    onImagePreviewClick: () -> Unit,
    isSelectScreen: Boolean,
    showSelectionQuantityControl: Boolean,
    selectionQuantity: Decimal,
    isEditingSelectionQuantity: Boolean,
    onEditSelectionQuantity: () -> Unit,
    onDismissSelectionQuantity: () -> Unit,
    onSelectionQuantityChange: (Decimal) -> Unit,
    onIncreaseSelection: () -> Unit,
    onDecreaseSelection: () -> Unit,
    platform: Platform,
    showActionsInSelectScreen: Boolean,
    showMenu: MutableState<Boolean>,
    onEditClick: (Long) -> Unit,
    onDeleteClick: (Long) -> Unit,
    onPinClick: (ProductItemResponse) -> Unit,
    onUnpinClick: (ProductItemResponse) -> Unit,
    onShowClick: (ProductItemResponse) -> Unit,
    onHideClick: (ProductItemResponse) -> Unit,
    canEditProduct: Boolean,
    canDeleteProduct: Boolean,
    canPinProduct: Boolean
) {
    // The card is a box so the selection checkbox can lie over its top-start corner.
    Box(modifier = Modifier.fillMaxSize()) {
        // قرار دادن تصویر بالای باکس
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Same image address and headers as the list rows.
            val imageUrl = "${AppConfig.API_URL}user/business/financial_year/product/product_image" +
                    "?product_id=${item.id}&image=${item.imageName}"
            val headers = NetworkHeaders.Builder()
                .set("BusinessId", businessId.toString())
                .set("FinancialId", financialYearId.toString())
                .build()

            // A 200dp cropped image, with the preview button over its top-end corner when enabled.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp)
            ) {
                AsyncImage(
                    modifier = Modifier.fillMaxSize(),
                    model = if (item.imageName > 0) {
                        ImageRequest.Builder(LocalPlatformContext.current)
                            .data(imageUrl)
                            .httpHeaders(headers)
                            .crossfade(true)
                            .build()
                    } else {
                        Any()
                    },
                    contentScale = ContentScale.Crop,
                    error = if (item.type == ProductType.PRODUCT) getProductLogo() else getServiceLogo(),
                    placeholder = if (item.type == ProductType.PRODUCT) getProductLogo() else getServiceLogo(),
                    contentDescription = null
                )

                if (imagePreviewEnabled && item.imageName > 0) {
                    ProductImagePreviewButton(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(10.dp),
                        onClick = onImagePreviewClick
                    )
                }

            }

            // باکس پایین برای متن‌ها و آیکون‌ها
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = item.name,
                        modifier = Modifier.weight(1f),
                        fontSize = 15.sp,
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.onSurface
                    )

                    Box(
                        modifier = Modifier.background(
                            color = MaterialTheme.colorScheme.tertiaryContainer,
                            shape = CircleShape
                        )
                    ) {
                        Text(
                            text = item.accountingCode.toString().padStart(6, '0'),
                            modifier = Modifier
                                .offset(y = 1.dp)
                                .padding(horizontal = 10.dp, vertical = 1.dp),
                            textAlign = TextAlign.Center,
                            color = MaterialTheme.colorScheme.onTertiaryContainer,
                            fontSize = 12.sp
                        )

                    }

                }
                // 10dp spacing in select screens, 5dp otherwise.
                if (isSelectScreen) {
                    Spacer(Modifier.height(10.dp))
                } else {
                    Spacer(Modifier.height(5.dp))
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Stock text as in the list rows; with the quantity control it is limited to
                    // three lines and shrinks down to 8sp.
                    BasicText(
                        text = buildString {
                            if (item.type == ProductType.PRODUCT) {
                                if (item.inventory != Decimal.ZERO)
                                    append(
                                        stringResourceValue(
                                            TextKey.stock,
                                            "${formatDecimal(item.inventory)} ${item.mainUnit}",
                                            true
                                        )
                                    )
                                else
                                    append(stringResource(TextKey.out_of_stock))
                            } else {
                                append(stringResource(TextKey.service))
                            }
                        },
                        modifier = Modifier
                            .weight(1f),
                        maxLines = if (showSelectionQuantityControl) 3 else Int.MAX_VALUE,
                        style = MaterialTheme.typography.bodyLarge.copy(
                            color = if (item.type == ProductType.PRODUCT && item.inventory <= Decimal.ZERO)
                                MaterialTheme.colorScheme.error
                            else
                                MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 14.sp
                        ),
                        autoSize = if (showSelectionQuantityControl) {
                            TextAutoSize.StepBased(
                                minFontSize = 8.sp,
                                maxFontSize = 14.sp
                            )
                        } else {
                            null
                        }
                    )

                    if (item.isPinned && selectedIds.isEmpty()) {
                        Icon(
                            imageVector = PhosphorIcons.Regular.PushPin,
                            modifier = Modifier.size(16.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
                            contentDescription = null
                        )
                    }

                    if (item.isHidden && selectedIds.isEmpty()) {
                        Icon(
                            imageVector = PhosphorIcons.Regular.EyeSlash,
                            modifier = Modifier.size(16.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
                            contentDescription = null
                        )
                    }

                    // In the grid the quantity control stays in this row and the sales price goes
                    // on its own line below.
                    if (showSelectionQuantityControl) {
                        ProductSelectionQuantityControl(
                            Modifier.widthIn(max = 144.dp),
                            selectionQuantity,
                            isEditingSelectionQuantity,
                            onEditSelectionQuantity,
                            onDismissSelectionQuantity,
                            onSelectionQuantityChange,
                            onIncreaseSelection,
                            onDecreaseSelection,
                            item.mainUnit,
                            platform
                        )
                    }


                    // The menu follows the same rules as in the list row.
                    if (!isSelectScreen || showActionsInSelectScreen) {
                        ProductItemMoreMenu(
                            visible = selectedIds.isEmpty(),
                            showMenu = showMenu,
                            menuItems = productPopupMenuItems(
                                item,
                                selectedIds,
                                onEditClick,
                                onDeleteClick,
                                onPinClick,
                                onUnpinClick,
                                onShowClick,
                                onHideClick,
                                canEditProduct,
                                canDeleteProduct,
                                canPinProduct,
                                !isSelectScreen
                            )
                        )
                    }
                }
                if (showSelectionQuantityControl) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = stringResourceValue(
                            TextKey.sales_price,
                            "${item.salesPrice.formatCurrency(showUnit = true)}",
                            true
                        ),
                        modifier = Modifier.fillMaxWidth(),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 13.sp
                    )
                }
            }
        }
        // A checkbox is shown on every card while a selection exists.
        if (selectedIds.isNotEmpty()) {
            Checkbox(
                checked = selectedIds.contains(item.id),
                onCheckedChange = remember(onCheckBoxClick) {
                    { it: Boolean -> onCheckBoxClick() }
                },
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .pointerHoverIcon(PointerIcon.Hand)
            )
        }
    }
}

// Sheet body of the price update bottom sheet: a scrollable, padded column that hosts the form.
@Composable
private fun ColumnScope.UpdateProductPricesSheetContent(
    title: String,
    operationLabel: String,
    isDataLoading: Boolean,
    operationItems: SnapshotStateList<SimpleListItem>,
    valueField: FieldStates,
    platform: Platform,
    amountLabel: String,
    currencyHelper: CurrencyHelper,
    percentLabel: String,
    isInteractionDisabled: Boolean,
    selectedProductIds: List<Long>,
    valueRequiredMessage: String,
    onSubmit: (ProductBulkPriceUpdateRequest) -> Unit,
    isSubmitLoading: Boolean,
    selectedOperation: MutableState<SimpleListItem?>,
    selectedMode: MutableState<ProductBulkPriceMode>,
    changeType: MutableState<ProductBulkPriceChangeType>,
    basedOnPurchase: MutableState<Boolean>,
    percentModeLabel: String,
    amountModeLabel: String,
    basedOnPurchaseLabel: String,
    increaseLabel: String,
    decreaseLabel: String,
    dismiss: AinoBottomSheetDismissAction
) {
    // Scrollable column that pads for the navigation bar and spaces the form's parts 16dp apart.
    ScrollColumn(
        Modifier.fillMaxWidth().navigationBarsPadding(),
        rememberScrollState(),
        Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        UpdateProductPricesForm(
            title,
            dismiss,
            operationLabel,
            isDataLoading,
            operationItems,
            valueField,
            platform,
            amountLabel,
            currencyHelper,
            percentLabel,
            isInteractionDisabled,
            selectedProductIds,
            valueRequiredMessage,
            onSubmit,
            isSubmitLoading,
            selectedOperation,
            selectedMode,
            changeType,
            basedOnPurchase,
            percentModeLabel,
            amountModeLabel,
            basedOnPurchaseLabel,
            increaseLabel,
            decreaseLabel,
            this
        )
    }
}

// Default for the group search activity callback: ignores the change.
private fun ignoreGroupSearchActiveChange(active: Boolean) = Unit

// Applies the chosen product group to the filter and brings the product list back to its top.
private fun onProductGroupSelected(
    filter: Map<ProductFilter, FilterMutableItem>,
    contentScrollScope: CoroutineScope,
    productLazyListState: LazyListState,
    id: Long?
) {
    filter.applyProductGroupFilter(id)
    contentScrollScope.launch {
        productLazyListState.scrollToItem(0)
    }
}

// Stable key of a product row in the chooser table.
private fun productItemKey(item: ProductItemResponse): Any = item.id

// Row of the product chooser table: selecting the row hands the product to the caller.
@Composable
private fun ReorderableCollectionItemScope.ProductChooseTableRow(
    businessId: Long,
    financialYearId: Long,
    onProductSelected: (ProductItemResponse) -> Unit,
    item: ProductItemResponse
) {
    // The choose screen's row has no edit or delete, and as a select screen it shows no menu.
    ProductListItemContent(
        item,
        businessId,
        financialYearId,
        onEditClick = remember { { _: Long -> } },
        onDeleteClick = remember { { _: Long -> } },
        onClick = remember(onProductSelected) { { product: ProductItemResponse -> onProductSelected(product) } },
        isSelectScreen = true
    )
}

// This file's menu entries and table cells name their fields as below; these forms hand them on
// to PopUpMenuItem and the Table cells.
private fun PopUpMenuItem(
    order: Int,
    id: PopUpItem,
    label: String,
    icon: ImageVector? = null,
    labelColor: Color,
    iconColor: Color,
    showDivider: Boolean = false,
    isEnabled: Boolean = true,
    onClick: () -> Unit,
) = PopUpMenuItem(
    order = order, id = id, label = label, icon = icon, color = labelColor, iconColor = iconColor,
    hasBottomDivider = showDivider, enabled = isEnabled, action = onClick
)

// An entry whose show flag is off is null, and left out of the list.
private fun PopUpMenuItem(
    id: Int,
    item: PopUpItem,
    label: String,
    icon: ImageVector? = null,
    iconColor: Color,
    labelColor: Color,
    show: Boolean = true,
    onClick: () -> Unit,
): PopUpMenuItem? = if (!show) null else PopUpMenuItem(
    order = id, id = item, label = label, icon = icon, color = labelColor, iconColor = iconColor, action = onClick
)

@Composable
private fun RowScope.RowColumnTextContent(
    data: TableColumn,
    title: String?,
    isLastColumn: Boolean = false,
    textColor: Color = MaterialTheme.colorScheme.onSurface,
) = RowColumnTextContent(text = title, color = textColor, columnConfig = data, isLast = isLastColumn)

@Composable
private fun RowScope.RowColumnLinkContent(data: TableColumn, title: String?, onClick: (() -> Unit)?) =
    RowColumnLinkContent(text = title, onClick = onClick, columnConfig = data)

@Composable
private fun RowScope.RowColumnCheckBoxContent(isChecked: Boolean, onCheckedChange: ((Boolean) -> Unit)?, data: TableColumn) =
    RowColumnCheckBoxContent(checked = isChecked, onCheckedChange = onCheckedChange, columnConfig = data)

@Composable
private fun RowScope.RowColumnIconContent(data: TableColumn, icon: ImageVector?, iconColor: Color, containerColor: Color) =
    RowColumnIconContent(icon = icon, contentColor = iconColor, backgroundColor = containerColor, columnConfig = data)

@Composable
private fun RowScope.RowColumnImageContent(
    data: TableColumn,
    url: String,
    headers: NetworkHeaders,
    imageName: Long,
    tint: Painter?,
    placeholder: Painter?,
    onImageClick: (() -> Unit)?,
) = RowColumnImageContent(
    // The table cell's image parameter is the picture's size in dp, not the image name.
    url = url, headers = headers, image = 40, columnConfig = data, error = tint, placeholder = placeholder,
    onClick = onImageClick
)

// The content's calls under these names hand on to productContentToggleGroupSearch and
// productContentVisibleGroups.
private fun toggleGroupSearch(
    textFieldStates: FieldStates,
    softwareKeyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager,
    isGroupSearchActiveState: MutableState<Boolean>,
    shouldRevealSelectedGroupState: MutableState<Boolean>,
) = productContentToggleGroupSearch(
    textFieldStates, softwareKeyboardController, focusManager, isGroupSearchActiveState, shouldRevealSelectedGroupState
)

private fun LazyPagingItems<GroupItemResponse>.filterGroups(searchText: String, isGroupSearchActive: MutableState<Boolean>) =
    productContentVisibleGroups(this, searchText, isGroupSearchActive)

// A group chosen in the chooser filters the products and takes the list back to its top.
private fun selectGroup(
    filter: MutableMap<ProductFilter, FilterMutableItem>,
    contentScrollScope: CoroutineScope,
    productLazyListState: LazyListState,
    groupId: Long?,
) {
    filter.applyProductGroupFilter(groupId)
    contentScrollScope.launch { productLazyListState.scrollToItem(0) }
}

// The calls below name these parameters and helpers as the screen's pieces wrote them; each form
// hands on to the settled component or to the helper of this file that does the same job.
@Composable
private fun MyPopupMenu(psItems: List<PopUpMenuItem>, expanded: Boolean, onDismiss: () -> Unit) =
    MyPopupMenu(menuItems = psItems, expanded = expanded, onDismiss = onDismiss)

@Composable
private fun MyPopupMenu(showMenu: Boolean, items: List<PopUpMenuItem>, onDismiss: () -> Unit) =
    MyPopupMenu(menuItems = items, expanded = showMenu, onDismiss = onDismiss)

/**
 * Sheet layouts drop the bar's padding; onNavigationClick, when given, replaces onBackClick.
 */
@Composable
private fun AppBar(
    title: String,
    showBackButton: Boolean = true,
    onBackClick: () -> Unit = {},
    isSheetLayout: Boolean = false,
    isLoading: Boolean = false,
    onNavigationClick: (() -> Unit)? = null,
    actions: @Composable () -> Unit,
) = AppBar(
    title = title,
    showBackButton = showBackButton,
    isPadding = !isSheetLayout,
    onBackClick = onNavigationClick ?: onBackClick,
    showMoreButton = true, moreButtons = actions,
)

@Composable
private fun AppBarButton(
    modifier: Modifier = Modifier,
    containerColor: Color = MaterialTheme.colorScheme.surfaceContainer,
    contentColor: Color = MaterialTheme.colorScheme.onSurface,
    onClick: () -> Unit,
    icon: ImageVector,
    iconSize: Dp,
    isLoading: Boolean = false,
) = AppBarButton(
    modifier = modifier, backgroundColor = containerColor, iconColor = contentColor, onClick = onClick,
    icon = icon, iconSize = iconSize, isLoading = isLoading
)

@Composable
private fun AppBarButton(icon: ImageVector, iconSize: Dp, loading: Boolean, onClick: () -> Unit) =
    AppBarButton(icon = icon, iconSize = iconSize, isLoading = loading, onClick = onClick)

/**
 * Without the save permission the button is not composed.
 */
@Composable
private fun AddFloatingButton(
    contentDescription: String,
    isListScrollingUp: Boolean,
    isAlwaysVisible: Boolean,
    isAddButtonVisible: Boolean,
    onClick: () -> Unit,
) {
    if (isAddButtonVisible) {
        AddFloatingButton(text = contentDescription, isScrollingUp = isListScrollingUp, isEmpty = isAlwaysVisible, onClick = onClick)
    }
}

// The top bar's actions: edit and delete act on the one selected product, hide and show on all.
@Composable
private fun productContentAppBarActions(
    isInvoiceSelectionMode: Boolean,
    hasInvoiceSelection: Boolean,
    onClearInvoiceSelection: () -> Unit,
    onInvoiceSelectionDone: () -> Unit,
    selectedIds: SnapshotStateList<Long>,
    productList: LazyPagingItems<ProductItemResponse>,
    includeHidden: Boolean,
    onIncludeHiddenChange: (Boolean) -> Unit,
    canPrintProduct: Boolean,
    showPrintBottomSheet: MutableState<Boolean>,
    mySnackBar: StackedSnakbarHostState,
    emptyListExportWarning: String,
    canExportExcelProduct: Boolean,
    onExportExcelClick: () -> Unit,
    onFutureUpdateClick: () -> Unit,
    canUpdateProductPriceList: Boolean,
    onUpdatePricesClick: () -> Unit,
    canSaveProduct: Boolean,
    onPinClick: (ProductItemResponse) -> Unit,
    onUnpinClick: (ProductItemResponse) -> Unit,
    canEditProduct: Boolean,
    onEditClick: (Long) -> Unit,
    onHideSelectedClick: (Collection<Long>) -> Unit,
    onShowSelectedClick: (Collection<Long>) -> Unit,
    canDeleteProduct: Boolean,
    onDeleteClick: (Long) -> Unit,
    editingQuantityProductId: MutableState<Long?>,
    moreButtonLoading: Boolean,
    showMenu: MutableState<Boolean>,
) = productContentActions(
    isInvoiceSelectionMode, hasInvoiceSelection, onClearInvoiceSelection, onInvoiceSelectionDone, selectedIds,
    productList, includeHidden, onIncludeHiddenChange, canPrintProduct, showPrintBottomSheet, mySnackBar,
    emptyListExportWarning, canExportExcelProduct, onExportExcelClick, onFutureUpdateClick,
    canUpdateProductPriceList, onUpdatePricesClick, canSaveProduct, onPinClick, onUnpinClick, canEditProduct,
    { product -> (product?.id ?: selectedIds.firstOrNull())?.let(onEditClick) },
    onHideSelectedClick, onShowSelectedClick, canDeleteProduct,
    { product -> (product?.id ?: selectedIds.firstOrNull())?.let(onDeleteClick) },
    editingQuantityProductId, moreButtonLoading, showMenu
)

private fun editingQuantityProductId(state: MutableState<Long?>): Long? = readEditingQuantityProductId(state)

private fun setEditingQuantityProductId(state: MutableState<Long?>, value: Long?) = writeEditingQuantityProductId(state, value)

// A grid cell: the card that opens the product, or toggles it once a selection is active.
@Composable
private fun ProductGridItemContent(
    item: ProductItemResponse,
    businessId: Long,
    financialYearId: Long,
    selectedIds: SnapshotStateList<Long>,
    onEditClick: (Long) -> Unit,
    onDeleteClick: (Long) -> Unit,
    onPinClick: (ProductItemResponse) -> Unit,
    onUnpinClick: (ProductItemResponse) -> Unit,
    onShowClick: (ProductItemResponse) -> Unit,
    onHideClick: (ProductItemResponse) -> Unit,
    onItemClick: (ProductItemResponse) -> Unit,
    canEditProduct: Boolean,
    canDeleteProduct: Boolean,
    canSaveProduct: Boolean,
    isMultiSelectActive: Boolean,
    showShowHideAction: Boolean,
    showMoreAction: Boolean,
    invoiceSelectedQuantity: Decimal,
    onInvoiceSelectionIncrease: () -> Unit,
    onInvoiceSelectionDecrease: () -> Unit,
    isInvoiceQuantityEditing: Boolean,
    onInvoiceQuantityClick: () -> Unit,
    onInvoiceQuantityDismiss: () -> Unit,
    onInvoiceQuantityChange: (Decimal) -> Unit,
    platform: Platform,
    showInvoiceQuantityPicker: Boolean,
    onPinnedImageClick: () -> Unit,
) {
    // The card's own menu flag.
    val showMenu = remember { mutableStateOf(false) }
    // remove returns false when the id was absent, and only then is it added.
    val onCheckBoxClick = remember(selectedIds, item) {
        { if (!selectedIds.remove(item.id)) selectedIds.add(item.id); Unit }
    }
    // While a selection exists a click toggles this product; otherwise it opens it.
    ClickBox(
        modifier = Modifier.fillMaxWidth(),
        onClick = { if (selectedIds.isEmpty()) onItemClick(item) else onCheckBoxClick() },
    ) {
        ProductGridItemContentBody(
            selectedIds = selectedIds,
            item = item,
            onCheckBoxClick = onCheckBoxClick,
            businessId = businessId,
            financialYearId = financialYearId,
            imagePreviewEnabled = showInvoiceQuantityPicker,
            onImagePreviewClick = onPinnedImageClick,
            isSelectScreen = isMultiSelectActive,
            showSelectionQuantityControl = isMultiSelectActive,
            selectionQuantity = invoiceSelectedQuantity,
            isEditingSelectionQuantity = isInvoiceQuantityEditing,
            onEditSelectionQuantity = onInvoiceQuantityClick,
            onDismissSelectionQuantity = onInvoiceQuantityDismiss,
            onSelectionQuantityChange = onInvoiceQuantityChange,
            onIncreaseSelection = onInvoiceSelectionIncrease,
            onDecreaseSelection = onInvoiceSelectionDecrease,
            platform = platform,
            showActionsInSelectScreen = showMoreAction,
            showMenu = showMenu,
            onEditClick = onEditClick,
            onDeleteClick = onDeleteClick,
            onPinClick = onPinClick,
            onUnpinClick = onUnpinClick,
            onShowClick = onShowClick,
            onHideClick = onHideClick,
            canEditProduct = canEditProduct,
            canDeleteProduct = canDeleteProduct,
            canPinProduct = canSaveProduct,
        )
    }
}

// The list row's inner box: the outer ClickBox of ProductListItemContent takes the clicks.
@Composable
private fun ClickBox(modifier: Modifier, content: @Composable ColumnScope.() -> Unit) =
    Column(modifier = modifier, content = content)

@Composable
private fun ProductSelectionQuantityControl(
    modifier: Modifier = Modifier,
    selectionQuantity: Decimal,
    isEditing: Boolean,
    onEdit: () -> Unit,
    onDismiss: () -> Unit,
    onChange: (Decimal) -> Unit,
    onIncrease: () -> Unit,
    onDecrease: () -> Unit,
    unit: CharSequence,
    platform: Platform,
) = ProductSelectionQuantityControl(
    modifier = modifier, quantity = selectionQuantity, isEditing = isEditing, onEdit = onEdit, onDismiss = onDismiss,
    onQuantityChange = onChange, onIncrease = onIncrease, onDecrease = onDecrease, unitName = unit.toString(), platform = platform
)

/**
 * A null showCheckBox counts as true; only false hides the Select entry.
 */
@Composable
private fun productPopupMenuItems(
    item: ProductItemResponse,
    selectedIds: SnapshotStateList<Long>,
    onEditClick: (Long) -> Unit,
    onDeleteClick: (Long) -> Unit,
    onPinClick: (ProductItemResponse) -> Unit,
    onUnpinClick: (ProductItemResponse) -> Unit,
    onShowClick: (ProductItemResponse) -> Unit,
    onHideClick: (ProductItemResponse) -> Unit,
    canEditProduct: Boolean,
    canDeleteProduct: Boolean,
    canPinProduct: Boolean,
    showCheckBox: Boolean?,
) = productPopupMenuItems(
    item, selectedIds, onEditClick, onDeleteClick, onPinClick, onUnpinClick, onShowClick, onHideClick,
    canEditProduct, canDeleteProduct, canPinProduct, showSelectItem = showCheckBox != false
)

@Composable
private fun stringResourceValue(key: TextKey, value: Any?, spacedColon: Boolean) =
    stringResourceValue(resource = key, value = value, spacedColon = spacedColon)

// A price is never null here, so canReturnZeroIfValueIfNull changes nothing; showUnit and
// showSymbol show the currency.
@Composable
private fun Decimal.formatCurrency(
    canReturnZeroIfValueIfNull: Boolean? = null,
    showUnit: Boolean? = null,
    showSymbol: Boolean? = null,
) = formatCurrency(currency = showUnit == true || showSymbol == true)

/**
 * The request's price list field is named priceListTemplateId.
 */
private fun ProductBulkPriceTargetRequest(type: ProductBulkPriceTargetType, priceListId: Long?) =
    ProductBulkPriceTargetRequest(type = type, priceListTemplateId = priceListId)

/**
 * basedOnPurchase is sent as basedOnPurchasePrice.
 */
private fun ProductBulkPriceUpdateRequest(
    productIds: List<Long>,
    target: ProductBulkPriceTargetRequest,
    mode: ProductBulkPriceMode,
    value: Decimal,
    changeType: ProductBulkPriceChangeType,
    basedOnPurchase: Boolean,
) = ProductBulkPriceUpdateRequest(
    productIds = productIds, target = target, mode = mode, value = value, changeType = changeType,
    basedOnPurchasePrice = basedOnPurchase
)

// The selection checkbox laid over the top-start corner of a list row.
@Composable
private fun ProductListItemCheckBox(
    boxScope: BoxScope,
    selectedIds: SnapshotStateList<Long>,
    item: ProductItemResponse,
    onCheckBoxClick: () -> Unit,
) = with(boxScope) {
    Checkbox(
        checked = selectedIds.contains(item.id),
        onCheckedChange = { onCheckBoxClick() },
        modifier = Modifier.align(Alignment.TopStart).pointerHoverIcon(PointerIcon.Hand),
    )
}

@Composable
private fun UpdateProductPricesBottomSheetActions(
    isInteractionDisabled: Boolean,
    selectedProductIds: List<Long>,
    dismiss: AinoBottomSheetDismissAction,
    valueField: FieldStates,
    columnScope: ColumnScope,
    valueRequiredMessage: String,
    onSubmit: (ProductBulkPriceUpdateRequest) -> Unit,
    isSubmitLoading: Boolean,
    selectedOperation: MutableState<SimpleListItem?>,
    selectedMode: MutableState<ProductBulkPriceMode>,
    changeType: MutableState<ProductBulkPriceChangeType>,
    basedOnPurchase: MutableState<Boolean>,
) = with(columnScope) {
    UpdateProductPricesSubmitButton(
        isInteractionDisabled, selectedProductIds, dismiss, valueField, valueRequiredMessage, onSubmit,
        isSubmitLoading, selectedOperation, selectedMode, changeType, basedOnPurchase
    )
}

/**
 * A dropdown that is not required allows clearing the selection.
 */
@Composable
private fun CustomDropdownMenuBox(
    selectedText: String,
    isLoading: Boolean,
    onItemSelect: (Long?, String, String?, Any?, Boolean) -> Unit,
    isRequired: Boolean,
    isSheetLayout: Boolean,
    labelText: String,
    data: List<SimpleListItem>,
) = CustomDropdownMenuBox(
    label = labelText,
    isLoading = isLoading,
    items = data,
    selectedItemName = selectedText,
    allowClearSelection = !isRequired,
    onItemSelected = onItemSelect,
)

private fun onOperationSelect(
    operationItems: SnapshotStateList<SimpleListItem>,
    selectedOperation: MutableState<SimpleListItem?>,
    id: Long?,
    name: String,
    key: String?,
    data: Any?,
    selected: Boolean,
) {
    // A cleared dropdown reports no id and empties the selection; otherwise the choice is matched
    // by id and name.
    if (id == null) selectedOperation.value = null
    else selectOperation(operationItems, selectedOperation, id, name, key.orEmpty(), data, selected)
}

private fun onBasedOnPurchasePriceChange(processing: Boolean, basedOnPurchase: MutableState<Boolean>, checked: Boolean) =
    onBasedOnPurchaseChanged(processing, basedOnPurchase, checked)

@Composable
private fun MoneyTextField(
    value: TextFieldValue,
    label: String,
    imeAction: ImeAction,
    error: String,
    onValueChange: (TextFieldValue) -> Unit,
    onClear: (TextFieldValue) -> Unit,
    onDecimalValueChange: (Decimal) -> Unit,
    platform: Platform,
) = MoneyTextField(
    value = value, onValueChange = onValueChange, label = label, error = error, imeAction = imeAction,
    onValueChangeDecimal = onDecimalValueChange
)

// The text field under the names of the search row and the percent field: onSearch and onClear
// are the clear button's action on the current text; maxValue and decimalCount bound the number.
@Composable
private fun CustomTextField(
    modifier: Modifier = Modifier,
    textFieldModifier: Modifier = Modifier,
    value: TextFieldValue,
    shape: Shape? = null,
    label: String = "",
    placeholder: String? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Next,
    leadingIcon: ImageVector? = null,
    leadingIconComposable: (@Composable () -> Unit)? = null,
    containerColor: Color = MaterialTheme.colorScheme.surfaceContainerLowest,
    focusRequester: FocusRequester = remember { FocusRequester() },
    error: String? = null,
    hasBorder: Boolean = true,
    readOnly: Boolean = false,
    singleLine: Boolean = true,
    maxLength: Int = Int.MAX_VALUE,
    maxValue: Decimal? = null,
    decimalCount: Int? = null,
    onValueChange: (TextFieldValue) -> Unit,
    onClear: ((TextFieldValue) -> Unit)? = null,
    onClickClear: Boolean = onClear != null,
    onSearch: ((TextFieldValue) -> Unit)? = null,
) = CustomTextField(
    modifier = modifier.then(textFieldModifier),
    value = value,
    onValueChange = { next ->
        val number = next.text.toBigDecimalOrNull()
        val withinMax = maxValue == null || number == null || number <= maxValue.toString().toBigDecimal()
        val withinDecimals = decimalCount == null || next.text.substringAfter('.', "").length <= decimalCount
        if (withinMax && withinDecimals) onValueChange(next)
    },
    label = label,
    placeholder = placeholder,
    leadingIcon = leadingIcon,
    focusRequester = focusRequester,
    keyboardType = keyboardType,
    imeAction = imeAction,
    maxLength = maxLength,
    error = error,
    singleLine = singleLine,
    readOnly = readOnly,
    containerColor = containerColor,
    onClearClick = (onSearch ?: onClear)?.takeIf { onClickClear || onSearch != null }?.let { clear -> { clear(value) } },
)

/**
 * Form for callers that hold a nullable string.
 */
@JvmName("toProductIdListForm")
private fun toProductIdList(value: String?): List<Long> = value.toProductIdList()

/**
 * Saves the string through setString.
 */
private suspend fun PreferencesHelper.putString(key: String, value: String) = setString(key, value)

// At most five products stand pinned at once (the pin_limit text).
private fun ProductViewModel.isPinLimitReached(items: List<ProductItemResponse>): Boolean =
    items.count { it.isPinned } >= 5

/**
 * Sets whether hidden products are included.
 */
private fun ProductViewModel.updateIncludeHiddenProducts(include: Boolean) {
    includeHiddenProducts.value = include
}

/**
 * The sheet edits a copy of the map, but its entries are the same FilterMutableItem objects.
 * Applying copies the chosen values into the screen's filter and refreshes. Waste invoices hide
 * the type and inventory filters; a sale that hides zero stock hides inventory.
 */
@Composable
private fun ProductFilterBottomSheet(
    showBottomSheet: MutableState<Boolean>,
    filter: Map<ProductFilter, FilterMutableItem>,
    groupList: LazyPagingItems<GroupItemResponse>,
    onlyProducts: Boolean,
    onlyPositiveStock: Boolean,
    hideZeroStockItems: Boolean,
    onApply: () -> Unit,
) = FilterBottomSheet(
    showBottomSheet,
    ProductFilter.entries
        .filter { it.filterType != FilterFiledType.NONE }
        .filterNot { item ->
            when {
                onlyProducts -> item == ProductFilter.ProductType || item == ProductFilter.InventoryType
                hideZeroStockItems -> item == ProductFilter.InventoryType
                else -> false
            }
        }
        .toMutableList(),
    HashMap<Filter, FilterMutableItem>(filter),
    { checkedFilters ->
        onFilterApplied(onlyProducts, filter, onlyPositiveStock, checkedFilters)
        onApply()
    }
)

/**
 * Records the chosen page type before forwarding the print request.
 */
@Composable
private fun ProductPrintBottomSheet(
    showBottomSheet: MutableState<Boolean>,
    pageType: MutableState<PageType>,
    preferencesFKeys: PreferencesFKeys,
    loadingPrintType: PrintType?,
    onPrint: (PrintType, PageType, List<PrintColumn>) -> Unit,
) = PrintBottomSheet(
    showBottomSheet,
    ProductColumn.entries.toMutableList(),
    preferencesFKeys.productListPrintColumns,
    preferencesFKeys.productListPrintPageType,
    "A4_LANDSCAPE",
    isLoading = loadingPrintType,
    onPrint = { type, pType, columns ->
        pageType.value = pType
        onPrint(type, pType, columns)
    }
)

@Composable
private fun DeleteProductDialog(
    showDialog: MutableState<Boolean>,
    productMultiIdRequest: ProductMultiIdRequest,
    onDelete: () -> Unit,
) = DeleteProductDialog(showDialog = showDialog, productMultiIdRequest = productMultiIdRequest, onDone = onDelete)

private fun productScreenFilterChange(
    isWastePositiveStockInvoiceSelection: Boolean,
    filter: Map<ProductFilter, FilterMutableItem>,
    isPositiveStockInvoiceSelection: Boolean,
    filterValues: Map<Filter, FilterMutableItem>,
) = onFilterApplied(isWastePositiveStockInvoiceSelection, filter, isPositiveStockInvoiceSelection, filterValues)

private fun productScreenPrintChange(
    printType: MutableState<PrintType?>,
    pageType: MutableState<PageType?>,
    viewModel: ProductViewModel,
    selectedIds: SnapshotStateList<Long>,
    type: PrintType,
    pType: PageType,
    printColumnList: List<PrintColumn>,
) = onPrint(printType, pageType, viewModel, selectedIds, type, pType, printColumnList)

private fun productScreenSetInvoiceSelectionQuantity(
    invoiceSelectionItems: SnapshotStateMap<Long, InvoiceProductSelectionItem>,
    invoiceSelectionOrder: SnapshotStateList<Long>,
    product: ProductItemResponse,
    quantity: Decimal,
) = setInvoiceSelectionQuantity(invoiceSelectionItems, invoiceSelectionOrder, product, quantity)

/**
 * toMutableMap copies only the map; the FilterMutableItem objects are shared, so setting their
 * values changes the caller's filter.
 */
@JvmName("applyProductTypeFilterForm")
private fun applyProductTypeFilter(filter: Map<ProductFilter, FilterMutableItem>, type: ProductType?) =
    filter.toMutableMap().applyProductTypeFilter(type)

/**
 * Same shared entries as the type form above.
 */
@JvmName("applyProductInventoryTypeFilterForm")
private fun applyProductInventoryTypeFilter(filter: Map<ProductFilter, FilterMutableItem>, type: InventoryType?) =
    filter.toMutableMap().applyProductInventoryTypeFilter(type)

/**
 * Same shared entries as the type form above.
 */
@JvmName("applyProductIdsFilterForm")
private fun applyProductIdsFilter(filter: Map<ProductFilter, FilterMutableItem>, productIds: List<Long>) =
    filter.toMutableMap().applyProductIdsFilter(productIds)

/**
 * Same shared entries, so the search reaches the caller's filter.
 */
@JvmName("applyProductSearchForm")
private fun applyProductSearch(filter: Map<ProductFilter, FilterMutableItem>, query: String, isGroupSearchActive: Boolean) =
    filter.toMutableMap().applyProductSearch(query, isGroupSearchActive)

/**
 * Same shared entries, so the group reaches the caller's filter.
 */
@JvmName("applyProductGroupFilterForm")
private fun Map<ProductFilter, FilterMutableItem>.applyProductGroupFilter(groupId: Long?) =
    toMutableMap().applyProductGroupFilter(groupId)

@Composable
private fun RowScope.ProductTableRowContent(
    isSelected: Boolean,
    selectedIds: SnapshotStateList<Long>,
    item: ProductItemResponse,
    index: Int,
    url: String,
    headers: NetworkHeaders,
    isInvoiceSelectionMode: Boolean,
    openProductImagePreview: (ProductItemResponse) -> Unit,
    onItemClick: (ProductItemResponse) -> Unit,
) = productRowContent(isSelected, selectedIds, item, index, url, headers, isInvoiceSelectionMode, openProductImagePreview, onItemClick)

private fun currentGroupSearchActive(isGroupSearchActive: MutableState<Boolean>): Boolean = isGroupSearchActive.value

private fun selectGroupAndScrollToTop(
    onGroupItemClick: (Long?) -> Unit,
    contentScrollScope: CoroutineScope,
    productLazyListState: LazyListState,
    productLazyGridState: LazyGridState,
    productLazyTableState: LazyListState,
    id: Long?,
) = productContentGroupItemClick(onGroupItemClick, contentScrollScope, productLazyListState, productLazyGridState, productLazyTableState, id)

private fun setSearchText(searchTextField: FieldStates, value: TextFieldValue) =
    productContentSearchTextChange(searchTextField, value)

private fun clearSearchText(searchTextField: FieldStates, value: TextFieldValue) =
    productContentSearchTextReset(searchTextField, value)

private fun sortByProductColumn(onSortItemClick: (ProductOrderColumn) -> Unit, column: OrderColumn) =
    productContentSortColumnClick(onSortItemClick, column)

/**
 * The row key is the product id.
 */
private fun productRowKey(item: ProductItemResponse): Any = productContentItemId(item)

@Composable
private fun productTableViewRow(
    selectedIds: SnapshotStateList<Long>,
    businessId: Long,
    financialYearId: Long,
    onItemClick: (ProductItemResponse) -> Unit,
    isInvoiceSelectionMode: Boolean,
    openProductImagePreview: (ProductItemResponse) -> Unit,
    scope: ReorderableCollectionItemScope,
    index: Int,
    item: ProductItemResponse,
) = with(scope) {
    ProductTableRowItem(selectedIds, businessId, financialYearId, onItemClick, isInvoiceSelectionMode, openProductImagePreview, index, item)
}

@Composable
private fun productListViewRow(
    invoiceSelectionItems: Map<Long, InvoiceProductSelectionItem>,
    isInvoiceSelectionMode: Boolean,
    businessId: Long,
    financialYearId: Long,
    selectedIds: SnapshotStateList<Long>,
    onEditClick: (Long) -> Unit,
    onDeleteClick: (Long) -> Unit,
    onPinClick: (ProductItemResponse) -> Unit,
    onUnpinClick: (ProductItemResponse) -> Unit,
    onShowClick: (ProductItemResponse) -> Unit,
    onHideClick: (ProductItemResponse) -> Unit,
    onItemClick: (ProductItemResponse) -> Unit,
    canEditProduct: Boolean,
    canDeleteProduct: Boolean,
    canSaveProduct: Boolean,
    onIncreaseInvoiceSelection: (ProductItemResponse) -> Unit,
    onDecreaseInvoiceSelection: (ProductItemResponse) -> Unit,
    onInvoiceSelectionQuantityChange: (ProductItemResponse, Decimal) -> Unit,
    platform: Platform,
    openProductImagePreview: (ProductItemResponse) -> Unit,
    editingQuantityProductId: MutableState<Long?>,
    scope: ReorderableCollectionItemScope,
    item: ProductItemResponse,
) = with(scope) {
    ProductListRowItem(
        invoiceSelectionItems, isInvoiceSelectionMode, businessId, financialYearId, selectedIds, onEditClick,
        onDeleteClick, onPinClick, onUnpinClick, onShowClick, onHideClick, onItemClick, canEditProduct,
        canDeleteProduct, canSaveProduct, onIncreaseInvoiceSelection, onDecreaseInvoiceSelection,
        onInvoiceSelectionQuantityChange, platform, openProductImagePreview, editingQuantityProductId, item
    )
}

@Composable
private fun productGridViewCell(
    invoiceSelectionItems: Map<Long, InvoiceProductSelectionItem>,
    isInvoiceSelectionMode: Boolean,
    businessId: Long,
    financialYearId: Long,
    selectedIds: SnapshotStateList<Long>,
    onEditClick: (Long) -> Unit,
    onDeleteClick: (Long) -> Unit,
    onPinClick: (ProductItemResponse) -> Unit,
    onUnpinClick: (ProductItemResponse) -> Unit,
    onShowClick: (ProductItemResponse) -> Unit,
    onHideClick: (ProductItemResponse) -> Unit,
    onItemClick: (ProductItemResponse) -> Unit,
    canEditProduct: Boolean,
    canDeleteProduct: Boolean,
    canSaveProduct: Boolean,
    onIncreaseInvoiceSelection: (ProductItemResponse) -> Unit,
    onDecreaseInvoiceSelection: (ProductItemResponse) -> Unit,
    onInvoiceSelectionQuantityChange: (ProductItemResponse, Decimal) -> Unit,
    platform: Platform,
    openProductImagePreview: (ProductItemResponse) -> Unit,
    editingQuantityProductId: MutableState<Long?>,
    item: ProductItemResponse,
) = ProductContentItem(
    invoiceSelectionItems, isInvoiceSelectionMode, businessId, financialYearId, selectedIds, onEditClick,
    onDeleteClick, onPinClick, onUnpinClick, onShowClick, onHideClick, onItemClick, canEditProduct,
    canDeleteProduct, canSaveProduct, onIncreaseInvoiceSelection, onDecreaseInvoiceSelection,
    onInvoiceSelectionQuantityChange, platform, openProductImagePreview, editingQuantityProductId, item
)

private fun deselectProduct(selectedIds: SnapshotStateList<Long>, item: ProductItemResponse) {
    selectedIds.remove(item.id)
}

private fun setProductSelected(selectedIds: SnapshotStateList<Long>, item: ProductItemResponse, checked: Boolean) =
    productContentItemCheckedChange(selectedIds, item, checked)

// The product table under the names of this file: the table view's rows come from gridItem, the
// list rows from listItem and the grid cells from tableRow; the header row shows every column.
@Composable
private fun <T : Any> Table(
    listState: LazyListState,
    gridState: LazyGridState,
    tableState: LazyListState,
    gridColumns: Int,
    items: LazyPagingItems<T>,
    key: (T) -> Any,
    columns: MutableList<ProductColumn>,
    viewType: ListViewType,
    onRefresh: () -> Unit,
    onRetry: () -> Unit,
    emptyIcon: @Composable (Modifier) -> Unit,
    gridItem: @Composable ReorderableCollectionItemScope.(Int, T) -> Unit,
    listItem: @Composable ReorderableCollectionItemScope.(T) -> Unit,
    tableRow: @Composable (T) -> Unit,
    emptyTitle: String,
    emptyDescription: String,
    title: String,
    selectedCount: Int,
    platform: Platform,
    onRemoveSelection: (T) -> Unit,
    onSelectionChange: (T, Boolean) -> Unit,
    isSelected: (T) -> Boolean,
) = Table(
    lazyListState = listState,
    lazyGridState = gridState,
    lazyTableState = tableState,
    gridCellCount = gridColumns,
    list = items,
    key = { index -> items.peek(index)?.let(key) ?: index },
    columns = columns.toMutableList<TableColumn>(),
    listViewType = viewType,
    onRefresh = onRefresh,
    onRetry = onRetry,
    tableHeader = {
        // The select column's header is the select-all box.
        columns.forEachIndexed { index, column ->
            HeaderColumnContent(columnConfig = column, checkbox = column == ProductColumn.Select, isLast = index == columns.lastIndex)
        }
    },
    tableRow = gridItem,
    listContent = listItem,
    gridContent = tableRow,
    emptyTitle = emptyTitle,
    emptyDescription = emptyDescription,
    platform = platform,
    onItemSelectionChange = onSelectionChange,
    isItemSelected = isSelected,
)
