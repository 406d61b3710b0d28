package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.data.model.ProductOrderColumn
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBusinessNavController
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.extentions.HandlePagingError
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.extentions.Result
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.DropdownProductType
import com.garvatia.aino.kmp.ui.component.HandleExcelState
import com.garvatia.aino.kmp.ui.component.HandlePrintState
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.InvoiceProductSelectionItem
import com.garvatia.aino.kmp.ui.model.InvoiceProductSelectionRequest
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.columns.ProductFilter
import com.garvatia.aino.kmp.ui.model.toInvoiceProductSelectionRequestOrNull
import com.garvatia.aino.kmp.ui.model.toInvoiceProductSelectionResultJson
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.defaultListViewTypeForPlatform
import com.garvatia.aino.kmp.ui.utils.idSaver
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.ProductViewModel
import com.garvatia.aino.platform.PlatformBackHandler
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.platform.getPlatform
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Quantities at or below this are treated as not selected. For example, 0.0000005 is dropped,
 * while 0.000002 is kept.
 */
private val PRODUCT_SELECTION_EPSILON: Decimal = Decimal.parse("0.000001")

private val PRODUCT_ITEM_MENU_BUTTON_SIZE = 32.dp

private val PRODUCT_ITEM_MENU_ICON_SIZE = 24.dp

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
    val productList = viewModel.productDataPaging.collectAsLazyPagingItems()
    val groupList = viewModel.groupDataPaging.collectAsLazyPagingItems()
    val productImagePreviewState by viewModel.productImagePreviewData
    val printData by viewModel.printData
    val exportExcelData by viewModel.exportExcelData
    val filter = viewModel.filterConfigs
    val routeProductIds = remember(initialProductIds) { toProductIdList(initialProductIds) }

    val coroutineScope = rememberCoroutineScope()
    val selectedIds = rememberSaveable(saver = idSaver()) { mutableStateListOf<Long>() }
    val selectedId = rememberSaveable { mutableStateOf<Long?>(null) }
    val invoiceSelectionItems = remember { mutableStateMapOf<Long, InvoiceProductSelectionItem>() }
    val invoiceSelectionOrder = remember { mutableStateListOf<Long>() }

    val canSaveProduct = businessValue.accessProfile.hasPermission("product.save")
    val canEditProduct = businessValue.accessProfile.hasPermission("product.edit")
    val canDeleteProduct = businessValue.accessProfile.hasPermission("product.delete")
    val canPrintProduct = businessValue.accessProfile.hasPermission("product.print")
    val canExportExcelProduct = businessValue.accessProfile.hasPermission("product.excel")
    val canUpdateProductPriceList = businessValue.accessProfile.hasPermission("product.update_price_list")
    val canOpenProductAccountCard = businessValue.accessProfile.hasPermission("product.account_card")
    val hasInvoiceSelection by remember {
        derivedStateOf {
            // True only while at least one entry has a quantity above the epsilon. Entries at or
            // below it do not count.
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
    // A missing or unparsable request falls back to a default request, so the checks below never
    // see null.
    val invoiceSelectionRequest = remember(invoiceSelectionRequestJson) {
        invoiceSelectionRequestJson?.toInvoiceProductSelectionRequestOrNull()
            ?: InvoiceProductSelectionRequest()
    }
    // Waste selection always limits the list to positive stock. Sale selection does so only when
    // the request asks to hide zero-stock items.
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

    // This re-seeds the selection from the request each time the request JSON changes. Any bulk
    // selection and earlier picks are discarded.
    LaunchedEffect(isInvoiceSelectionMode, invoiceSelectionRequestJson) {
        if (!isInvoiceSelectionMode) return@LaunchedEffect
        selectedIds.clear()
        invoiceSelectionItems.clear()
        invoiceSelectionOrder.clear()
        // Items at or below the epsilon are skipped. If an id repeats, the later item replaces the
        // earlier one in the map but keeps the first one's position in the order.
        invoiceSelectionRequest.selectedItems
            .filter { it.quantity > PRODUCT_SELECTION_EPSILON }
            .forEach { item ->
                invoiceSelectionItems[item.product.id] = item
                if (!invoiceSelectionOrder.contains(item.product.id)) {
                    invoiceSelectionOrder.add(item.product.id)
                }
            }
    }

    val printType = remember { mutableStateOf<PrintType?>(null) }
    val pageType = remember { mutableStateOf(PageType.A4_LANDSCAPE) }
    val isPrintButtonLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }
    val isExportExcelButtonLoading = rememberSaveable { mutableStateOf(false) }
    val showFilterBottomSheet = remember { mutableStateOf(false) }
    val showPrintBottomSheet = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    var updateSheetResetKey by remember { mutableIntStateOf(0) }
    val showUpdatePriceSheet = remember { mutableStateOf(false) }

    DisposableEffect(routeProductIds) {
        onDispose { }
    }

    // Ids from the route preselect products. An empty list leaves the current selection untouched.
    LaunchedEffect(routeProductIds, openUpdatePriceSheetOnStart) {
        if (routeProductIds.isEmpty()) return@LaunchedEffect
        selectedIds.clear()
        selectedIds.addAll(routeProductIds)
        productList.refresh()
        if (openUpdatePriceSheetOnStart) {
            // Bumping the key and clearing the old bulk-update result lets the sheet open fresh,
            // without the previous run's input or outcome.
            updateSheetResetKey++
            viewModel.clearProductBulkPriceUpdate()
            showUpdatePriceSheet.value = true
        }
    }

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

    // A failed bulk update is cleared so the next attempt starts from Empty.
    productBulkPriceUpdateState.Result { state ->
        when (state) {
            is State.Error -> viewModel.clearProductBulkPriceUpdate()
            is State.Empty, is State.Loading, is State.Success -> Unit
        }
    }

    val updateSuccessState = productBulkPriceUpdateState as? State.Success
    updateSuccessState?.let {
        val pricesBulkUpdateSuccessString = stringResource(TextKey.prices_updated)
        // This is keyed on the Success value, so it runs once per result.
        LaunchedEffect(updateSuccessState) {
            mySnackBar.showSuccessSnackbar(
                pricesBulkUpdateSuccessString,
                duration = StackedSnackbarDuration.Short,
            )
            showUpdatePriceSheet.value = false
            selectedIds.clear()
            updateSheetResetKey++
            productList.refresh()
            // Clearing must stay last. Once the state leaves Success, this effect leaves
            // composition and is cancelled, which would cut off the steps above.
            viewModel.clearProductBulkPriceUpdate()
        }
    }

    val pinProductState by viewModel.pinProductData
    val unpinProductState by viewModel.unpinProductData
    val showProductState by viewModel.showProductData
    val hideProductState by viewModel.hideProductData

    pinProductState.Result { state ->
        when (state) {
            is State.Success -> {
                // Both lists are refreshed, since pinning can change item order and group
                // contents.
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

    showProductState.Result { state ->
        when (state) {
            is State.Success -> {
                // Show and hide may act on the bulk selection, so the selection is dropped once
                // the change succeeds.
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

    HandlePagingError(productList)

    // The callback closes the print sheet when the print state is handled.
    HandlePrintState(printData, isPrintButtonLoading, printType.value, pageType.value) {
        showPrintBottomSheet.value = false
    }
    HandleExcelState(exportExcelData, isExportExcelButtonLoading)

    val platform = getPlatform()
    val defaultListViewType = defaultListViewTypeForPlatform(platform)
    val storedListViewType =
        preferencesHelper.getString(preferencesFKeys.productListViewType, defaultListViewType.name)
            .collectAsState(defaultListViewType.name).value
    // A blank or unknown stored name falls back to the platform default instead of failing.
    val listViewType = if (storedListViewType.isNullOrBlank()) {
        defaultListViewType
    } else {
        runCatching { ListViewType.valueOf(storedListViewType) }.getOrElse { defaultListViewType }
    }

    val defaultOrderColumn = ProductOrderColumn.ID_DESC
    // The default sort is ID_DESC. Blank or unknown stored names fall back to it.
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
    // The filter is written only when it differs, so an unchanged preference causes no write on
    // every recomposition. A missing order filter is left alone.
    if (filterOrderValue != resolvedOrderColumn.name && orderFilterItem != null) {
        orderFilterItem.value?.value = resolvedOrderColumn.name
    }

    val featureComingSoonString = stringResource(TextKey.feature_coming_soon)

    // Back first clears a bulk selection. Only with nothing selected does it leave the screen,
    // through the main controller in selection mode and the business controller otherwise.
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

    val filterOrderName = filter[ProductFilter.OrderColumn]?.value?.value
    // The sort actually passed to the list is read from the filter, with the same fallback to
    // ID_DESC.
    val orderColumn = if (filterOrderName.isNullOrBlank()) {
        defaultOrderColumn
    } else {
        runCatching { ProductOrderColumn.valueOf(filterOrderName) }.getOrElse { defaultOrderColumn }
    }

    // This is null when the filter has no group or its value is not a number.
    val groupId = filter[ProductFilter.GroupId]?.value?.value?.toLongOrNull()

    // A quantity at or below the epsilon removes the product. A changed quantity keeps the
    // product's original position in the selection order.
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
        // A tapped product that is not yet selected is added with quantity 1 at the end. One
        // already selected keeps its quantity.
        if (product != null && !invoiceSelectionItems.containsKey(product.id)) {
            invoiceSelectionItems[product.id] = product.toInvoiceSelectionItem(Decimal.parse("1"))
            invoiceSelectionOrder.add(product.id)
        }
        // Ids without a map entry are skipped, so the result follows the order list but never
        // holds stale ids.
        val items = invoiceSelectionOrder.mapNotNull { invoiceSelectionItems[it] }
        // Without a previous entry no result is written, but the screen still navigates up.
        mainNavController.previousBackStackEntry
            ?.savedStateHandle
            ?.set("invoice_product_selection_result", items.toInvoiceProductSelectionResultJson())
        mainNavController.navigateUp()
    }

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
        { query: String, _: Boolean ->
            filter[ProductFilter.Search]?.value?.value = query
        },
        { selectedGroupId: Long? ->
            filter[ProductFilter.GroupId]?.value?.value = selectedGroupId?.toString()
        },
        { type: ListViewType ->
            coroutineScope.launch {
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
                submitInvoiceSelection(product)
            } else if (canOpenProductAccountCard) {
                businessNavController.navigate(Routes.ProductAccountCard(product.id))
            } else {
                mySnackBar.showInfoSnackbar(
                    noAccessToThisSectionMessage,
                    duration = StackedSnackbarDuration.Short,
                )
            }
        },
        {
            // Waste invoices may only create products. ALL is sent as null, so no type is forced.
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
            // In selection mode the product editor opens as a dialog on the main graph.
            if (isInvoiceSelectionMode) {
                mainNavController.navigate(Routes.DialogOperationProduct(id))
            } else {
                mainNavController.navigate(Routes.OperationProduct(id))
            }
        },
        { id: Long ->
            selectedId.value = id
            showDeleteDialog.value = true
        },
        {
            viewModel.productExportExcel(selectedIds)
        },
        {
            // A price update needs at least one selected product.
            if (selectedIds.isEmpty()) {
                mySnackBar.showInfoSnackbar(noProductSelectedMessage, duration = StackedSnackbarDuration.Short)
            } else {
                // The key is bumped and the old result cleared so the sheet opens reset.
                updateSheetResetKey++
                viewModel.clearProductBulkPriceUpdate()
                showUpdatePriceSheet.value = true
            }
        },
        {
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
            // Toggling hidden products changes which items are listed, so the selection is cleared
            // first.
            viewModel.updateIncludeHiddenProducts(include)
        },
        {
            ProductFilterBottomSheet(
                showBottomSheet = showFilterBottomSheet,
                filter = filter,
                groupList = groupList,
                onlyProducts = isWastePositiveStockInvoiceSelection,
                onlyPositiveStock = isPositiveStockInvoiceSelection,
                hideZeroStockItems = isSalePositiveStockInvoiceSelection,
                onApply = { productList.refresh() },
            )
            ProductPrintBottomSheet(
                showBottomSheet = showPrintBottomSheet,
                pageType = pageType,
                preferencesFKeys = preferencesFKeys,
                loadingPrintType = isPrintButtonLoading.value,
                onPrint = { type ->
                    printType.value = type
                    isPrintButtonLoading.value = type
                    viewModel.productPrint(selectedIds.toList(), type, pageType.value)
                },
            )
            if (showDeleteDialog.value) {
                DeleteProductDialog(
                    onConfirm = {
                        showDeleteDialog.value = false
                        selectedId.value?.let { viewModel.deleteProduct(it) }
                    },
                    onDismiss = { showDeleteDialog.value = false },
                )
            }
        },
        platform,
        isInvoiceSelectionMode,
        hasInvoiceSelection,
        invoiceSelectionItems,
        productImagePreviewState,
        viewModel::getProductImagePreview,
        viewModel::clearProductImagePreview,
        {
            // Submitting with nothing above the epsilon is ignored.
            if (hasInvoiceSelection) {
                submitInvoiceSelection()
            }
        },
        {
            clearInvoiceSelection()
        },
        { product: ProductItemResponse ->
            if (!invoiceSelectionItems.containsKey(product.id)) {
                setInvoiceSelectionQuantity(product, Decimal.parse("1"))
            }
        },
        { product: ProductItemResponse ->
            invoiceSelectionItems.remove(product.id)
            invoiceSelectionOrder.remove(product.id)
        },
        ::setInvoiceSelectionQuantity,
    )

    // The sheet receives a copy of the selected ids taken at this recomposition.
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
        { request -> viewModel.productBulkPriceUpdate(request) },
    )

    // Lists are refreshed on resume, so changes made on editor or dialog screens show up.
    OnResume {
        productList.refresh()
        groupList.refresh()
    }
}

/**
 * Waste invoices restrict creation to products. Every other type allows all.
 */
private fun InvoiceProductSelectionRequest.toSelectionDropdownProductType(): DropdownProductType =
    if (invoiceType == InvoiceType.WASTE) DropdownProductType.PRODUCT else DropdownProductType.ALL

private fun ProductItemResponse.toInvoiceSelectionItem(quantity: Decimal): InvoiceProductSelectionItem =
    InvoiceProductSelectionItem(
        product = this,
        quantity = quantity,
    )
