/*
 * Shows one product's details card above four paged tables (transactions, customers and vendors,
 * drafts, other accounts), with a top-bar menu to edit, export, print or delete. When the product
 * id is set, the view model starts loading the detail and the lists. The screen collects every
 * list and renders only the one for the selected tab. The tab index, 0 to 3, is shared by the tab
 * row, the print and Excel button, refreshTab, the table switch and the per-tab filters, so the
 * four must keep the same order. Deletion goes through a confirm dialog, the view model, and an
 * effect that reacts to the delete state.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.MutableState
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.FilterButton
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.model.columns.ProductCustomerVendorFilter
import com.garvatia.aino.kmp.ui.model.columns.ProductDraftFilter
import com.garvatia.aino.kmp.ui.model.columns.ProductTransactionFilter
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.TabFilterSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintExcelMoreButton
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.duotone.Barcode
import com.adamglin.phosphoricons.duotone.Hash
import com.adamglin.phosphoricons.duotone.Note
import com.adamglin.phosphoricons.duotone.Package
import com.adamglin.phosphoricons.duotone.Ruler
import com.adamglin.phosphoricons.duotone.Stack
import com.adamglin.phosphoricons.duotone.Tag
import com.adamglin.phosphoricons.duotone.TreeStructure
import com.adamglin.phosphoricons.regular.MicrosoftExcelLogo
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.ProductCustomerVendorItemResponse
import com.garvatia.aino.data.model.ProductDraftItemResponse
import com.garvatia.aino.data.model.ProductOperationRequest
import com.garvatia.aino.data.model.ProductOtherItemResponse
import com.garvatia.aino.data.model.ProductTransactionItemResponse
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.DetailSpecItem
import com.garvatia.aino.kmp.ui.component.DetailSpecsCard
import com.garvatia.aino.kmp.ui.component.LoadingView
import com.garvatia.aino.kmp.ui.component.MyTab
import com.garvatia.aino.kmp.ui.component.PlatformPullToRefreshBox
import com.garvatia.aino.kmp.ui.component.ProductDetailFilterMenu
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.model.DialogType
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.TabItem
import com.garvatia.aino.kmp.ui.model.columns.ProductCustomerVendorColumn
import com.garvatia.aino.kmp.ui.model.columns.ProductDraftColumn
import com.garvatia.aino.kmp.ui.model.columns.ProductOtherColumn
import com.garvatia.aino.kmp.ui.model.columns.ProductTransactionColumn
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.screen.dialog.ConfirmDialog
import com.garvatia.aino.kmp.ui.theme.LocalCalendar
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.ProductViewModel
import com.garvatia.aino.kmp.ui.viewmodel.toProductMultiIdRequest
import com.garvatia.aino.utils.DateTimeFormat
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * A product's details with its four lists: transactions, customers and vendors, drafts and other
 * accounts. The lists follow the product id and the detail filters held by the view model.
 */
@Composable
fun ProductViewScreen(
    productId: Long,
    navController: NavHostController,
    onNavigateBack: NavHostController = navController,
    viewModel: ProductViewModel = koinViewModel(),
    mainNavController: NavHostController = LocalMainNavController.current,
    businessValue: BusinessValue = koinInject(),
    screenHelper: ScreenHelper = koinInject(),
) {
    // Its financialYearId is used to build the print preference keys, so saved print columns and
    // page type are kept per financial year and per tab.
    val preferencesFKeys: PreferencesFKeys = koinInject()
    // The detail state drives the bar title, the specs card, the loading view and the end of a
    // pull-to-refresh.
    val productDetailState = viewModel.productDetailData.value
    // Saveable and keyed by productId, so the chosen tab survives recreation but resets to the
    // first tab (0) when another product is opened.
    val selectedTab = rememberSaveable(productId) { mutableStateOf(0) }
    // Shared by the Delete menu item, which sets it, the ConfirmDialog, which shows it, and the
    // delete effect, which receives it.
    val showDeleteDialog = remember { mutableStateOf(false) }
    // Passed to the delete effect as its button loading state; while it is true the dialog's
    // dismiss is ignored and the more button shows loading.
    val isDeleteLoading = remember { mutableStateOf(false) }
    // One flag for every tab: the filter button sets it, and whichever TabFilterSheet the current
    // tab composes reads it.
    val showFilterSheet = remember { mutableStateOf(false) }
    // Set to true by pull-to-refresh and cleared only by the effect below, once the detail state
    // is no longer Loading.
    val isRefreshing = remember { mutableStateOf(false) }
    val accessProfile = businessValue.accessProfile

    // All four lists are collected on every composition, even when hidden, so refreshTab can
    // refresh whichever one is shown.
    val productTransactionList = viewModel.productTransactionDataPaging.collectAsLazyPagingItems()
    val productCustomerVendorList = viewModel.productCustomerVendorDataPaging.collectAsLazyPagingItems()
    val productDraftList = viewModel.productDraftDataPaging.collectAsLazyPagingItems()
    val productOtherList = viewModel.productOtherDataPaging.collectAsLazyPagingItems()

    // Remembered per view model and product id, so the same lambda is reused across recompositions
    // and handed to refreshTab; it calls getProductDetail without passing the filters.
    val loadProductDetail = remember(viewModel, productId) {
        { viewModel.getProductDetail(productId) }
    }

    // The four tab lists read the product id from the view model, so setting it starts them.
    LaunchedEffect(productId) {
        viewModel.setProductTransactionProductId(productId)
        viewModel.getProductOtherAccounts(productId)
        loadProductDetail()
    }

    // Runs whenever the detail state changes; a Success or an Error both stop the refresh
    // indicator, so a failed reload does not leave it spinning.
    LaunchedEffect(productDetailState) {
        if (productDetailState !is State.Loading) isRefreshing.value = false
    }

    // The delete result closes the dialog; a success leaves this screen, an error is reported.
    val deleteState = viewModel.deleteProductData.value
    // Only a State.Error that wraps an ErrorThrowable gives its own response; any other state
    // falls back to an UnKnown status, so deleteError is never null even when nothing failed.
    val deleteError = ((deleteState as? State.Error)?.error as? ErrorThrowable)?.errorResponse
        ?: ErrorResponse(StatusResponse.UnKnown)
    // The message is resolved here, during composition, so the effect receives a ready string.
    val deleteErrorMessage = deleteError.errorMessage()
    // Keyed by deleteState, so the effect is disposed and rebuilt on each new delete state. The
    // root nav controller from the composition local is what the effect gets as mainNavController.
    DisposableEffect(
        deleteState,
        effect = ProductDeleteDialogEffect(
            state = deleteState,
            error = deleteError,
            screenHelper = screenHelper,
            mainNavController = LocalRootNavController.current,
            mySnackBar = LocalSnackBarHostState.current,
            errorMessage = deleteErrorMessage,
            isButtonLoading = isDeleteLoading,
            showDialog = showDeleteDialog,
            onDone = { onNavigateBack.navigateUp() },
        )
    )

    // Null until the detail state is Success. While it is null the title falls back to the generic
    // product label, the specs card is hidden, and the dialog and unit labels use empty text.
    val product = (productDetailState as? State.Success<ProductOperationRequest>)?.data
    // Rebuilt on each composition. Each item's enabled flag comes from its own permission string.
    // Delete only opens the confirm dialog; the request is sent from the dialog's confirm action.
    val menuItems = listOf(
        PopUpMenuItem(
            order = 0,
            id = PopUpItem.EDIT,
            label = stringResource(TextKey.edit),
            icon = PhosphorIcons.Regular.PencilSimple,
            color = MaterialTheme.colorScheme.onSurface,
            iconColor = MaterialTheme.colorScheme.onSurface,
            enabled = accessProfile.hasPermission("product.edit"),
            action = { mainNavController.navigate(Routes.OperationProduct(productId)) }
        ),
        PopUpMenuItem(
            order = 2,
            id = PopUpItem.EXPORT_TO_EXCEL,
            label = "${stringResource(TextKey.export_to_excel)} (${stringResource(TextKey.all)})",
            icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
            color = MaterialTheme.colorScheme.onSurface,
            iconColor = MaterialTheme.colorScheme.onSurface,
            enabled = accessProfile.hasPermission("product.excel"),
            action = { viewModel.productViewAllTabsExportExcel() }
        ),
        PopUpMenuItem(
            order = 3,
            id = PopUpItem.DELETE,
            label = stringResource(TextKey.delete),
            icon = PhosphorIcons.Regular.Trash,
            color = MaterialTheme.colorScheme.error,
            iconColor = MaterialTheme.colorScheme.error,
            enabled = accessProfile.hasPermission("product.delete"),
            action = { showDeleteDialog.value = true }
        ),
    )

    // Fills the screen with the surface colour and centres a Scaffold whose width is capped by
    // screenContentMaxWidth.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The top bar holds the detail filter menu and the print and Excel button. A filter change
        // stores the filters, reloads the detail with them and reloads the other accounts. The
        // print button takes its column set from a four-entry list indexed by the selected tab, so
        // the index must stay within 0 to 3. Its preference keys combine year and tab; for
        // example, financialYearId 7 and tab 2 give "7_product_view_2_print_columns".
        Scaffold(
            modifier = Modifier.fillMaxHeight().screenContentMaxWidth(),
            topBar = {
                AppBar(
                    title = product?.name ?: stringResource(TextKey.product),
                    onBackClick = { onNavigateBack.navigateUp() },
                    showMoreButton = true, moreButtons = {
                        ProductDetailFilterMenu(
                            filters = viewModel.productDetailFilters.value,
                            calendarType = LocalCalendar.current,
                            onFiltersChange = { filters ->
                                viewModel.updateProductDetailFilters(filters)
                                viewModel.getProductDetail(productId, filters)
                                viewModel.getProductOtherAccounts(productId)
                            },
                            mainUnitLabel = product?.mainUnit.orEmpty(),
                            subUnitLabel = product?.subUnit.orEmpty()
                        )
                        val tab = selectedTab.value
                        PrintExcelMoreButton(
                            printData = viewModel.productViewPrintData.value,
                            exportExcelData = viewModel.productViewExportExcelData.value,
                            columns = listOf(ProductTransactionColumn.entries, ProductCustomerVendorColumn.entries, ProductDraftColumn.entries, ProductOtherColumn.entries)[tab],
                            columnsPreferenceKey = "${preferencesFKeys.financialYearId}_product_view_${tab}_print_columns",
                            pageTypePreferenceKey = "${preferencesFKeys.financialYearId}_product_view_${tab}_print_page_type",
                            printEnabled = accessProfile.hasPermission("product.print"),
                            excelEnabled = accessProfile.hasPermission("product.excel"),
                            onPrint = { pageType, columns -> viewModel.productViewPrint(tab, pageType, columns) },
                            onExportExcel = { viewModel.productViewExportExcel(tab) },
                            extraMenuItems = menuItems,
                            isLoading = isDeleteLoading.value,
                        )
                    }
                )
            },
            containerColor = MaterialTheme.colorScheme.surface
        ) { paddingValues ->
            if (!accessProfile.hasPermission("product.account_card")) {
                // Without the account-card permission the body shows only this preview and returns
                // early, skipping the refresh box, card, tabs and tables; the top bar is still
                // shown.
                ProductViewScreenPaddedPreview(paddingValues)
                return@Scaffold
            }
            // Pull-to-refresh sets the flag before reloading; the flag is cleared only when the
            // detail load finishes, not when the list finishes.
            PlatformPullToRefreshBox(
                isRefreshing = isRefreshing.value,
                onRefresh = {
                    isRefreshing.value = true
                    refreshTab(
                        loadProductDetail,
                        productTransactionList,
                        productCustomerVendorList,
                        productDraftList,
                        productOtherList,
                        selectedTab.value,
                    )
                },
                modifier = Modifier.fillMaxSize().padding(paddingValues)
            ) {
                // Stacks the specs card, the tab row, the filter row and the current table with 10
                // dp between them.
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The product wins when it is present. The loading view shows only while the
                    // detail is Loading. In an Error state with no product, neither is shown.
                    when {
                        product != null -> DetailSpecsCard(items = productDetailItems(product))
                        productDetailState is State.Loading -> LoadingView()
                    }
                    // Titles are listed in index order 0 to 3; onClick stores the tapped index,
                    // which every tab-based switch on this screen reads.
                    MyTab(
                        currentTab = selectedTab.value,
                        scrollable = true,
                        tabList = listOf(
                            TabItem(title = stringResource(TextKey.transactions)),
                            TabItem(title = stringResource(TextKey.customers_and_vendors)),
                            TabItem(title = stringResource(TextKey.draft)),
                            TabItem(title = stringResource(TextKey.other_accounts)),
                        ),
                        onClick = { selectedTab.value = it }
                    )
                    // Shows the filter button or account picker for the current tab, plus that
                    // tab's filter sheet.
                    ProductViewTabFilters(viewModel, selectedTab.value, showFilterSheet)
                    // The else branch covers tab 3. Only the transactions table gets onRetry
                    // explicitly; the others use the default list::retry in ProductViewTable.
                    when (selectedTab.value) {
                        0 -> ProductTransactionTable(productTransactionList, onRetry = productTransactionList::retry)
                        1 -> ProductCustomerVendorTable(productCustomerVendorList)
                        2 -> ProductDraftTable(productDraftList)
                        else -> ProductOtherTable(productOtherList)
                    }
                }
            }
        }
    }

    // Placed outside the Column so the dialog overlays the whole screen. Confirm sends a request
    // holding only this product's id and does not close the dialog itself.
    ConfirmDialog(
        visible = showDeleteDialog,
        title = stringResource(TextKey.delete_product),
        description = stringResource(TextKey.confirm_delete_item, product?.name.orEmpty()),
        confirmText = stringResource(TextKey.delete),
        dismissText = stringResource(TextKey.cancel),
        type = DialogType.RED,
        isButtonLoading = isDeleteLoading.value,
        onConfirm = {
            viewModel.deleteProduct(listOf(productId).toProductMultiIdRequest())
        },
        onDismiss = {
            if (!isDeleteLoading.value) showDeleteDialog.value = false
        }
    )
}

/**
 * Reloads the product's details and the list of the tab that is shown; the other lists reload
 * when they are next shown.
 */
internal fun refreshTab(
    loadProductDetail: () -> Unit,
    productTransactionList: LazyPagingItems<ProductTransactionItemResponse>,
    productCustomerVendorList: LazyPagingItems<ProductCustomerVendorItemResponse>,
    productDraftList: LazyPagingItems<ProductDraftItemResponse>,
    productOtherList: LazyPagingItems<ProductOtherItemResponse>,
    selectedTab: Int,
) {
    // The detail reloads on every refresh whatever the tab; the screen's refresh indicator depends
    // on it finishing. For example, tab 1 reloads the detail and the customers and vendors list.
    loadProductDetail()
    // Only the visible list is refreshed; any tab other than 0, 1 or 2 falls to the other-accounts
    // list.
    when (selectedTab) {
        0 -> productTransactionList.refresh()
        1 -> productCustomerVendorList.refresh()
        2 -> productDraftList.refresh()
        else -> productOtherList.refresh()
    }
}

/**
 * Builds eight spec rows in a fixed order. Blank text fields show "-"; both prices are formatted
 * with the currency flag, while inventory uses formatCurrency without it.
 */
@Composable
private fun productDetailItems(product: ProductOperationRequest): List<DetailSpecItem> = buildList {
    add(DetailSpecItem(stringResource(TextKey.product_code), product.code.ifBlank { "-" }, PhosphorIcons.Duotone.Hash))
    add(DetailSpecItem(stringResource(TextKey.barcode), product.barcode.ifBlank { "-" }, PhosphorIcons.Duotone.Barcode))
    add(DetailSpecItem(stringResource(TextKey.group), product.groupName.ifBlank { "-" }, PhosphorIcons.Duotone.TreeStructure))
    add(DetailSpecItem(stringResource(TextKey.sales_price), product.salesPrice.formatCurrency(currency = true), PhosphorIcons.Duotone.Tag))
    add(DetailSpecItem(stringResource(TextKey.purchase_price), product.purchasePrice.formatCurrency(currency = true), PhosphorIcons.Duotone.Tag))
    add(DetailSpecItem(stringResource(TextKey.primary_unit), product.mainUnit.ifBlank { "-" }, PhosphorIcons.Duotone.Ruler))
    add(DetailSpecItem(stringResource(TextKey.inventory), product.inventory.formatCurrency(), PhosphorIcons.Duotone.Stack))
    add(DetailSpecItem(stringResource(TextKey.description), product.description.ifBlank { "-" }, PhosphorIcons.Duotone.Note))
}

/**
 * Shared renderer for the four tabs. cells must return one entry per column, in column order,
 * because each cell is looked up by the column's position. A shorter list makes texts[column]
 * throw, and a null entry is passed on as a null text.
 */
@Composable
private fun <T : Any> ProductViewTable(
    list: LazyPagingItems<T>,
    columns: List<TableColumn>,
    header: @Composable RowScope.() -> Unit,
    cells: @Composable (index: Int, item: T) -> List<String?>,
    onRetry: () -> Unit = list::retry,
) {
    // The Table's own pull-to-refresh is off, since the surrounding PlatformPullToRefreshBox
    // handles the pull. Rows are not clickable, and the column list is copied into a mutable list
    // for the Table.
    Table(
        list = list,
        columns = columns.toMutableList(),
        listViewType = ListViewType.TABLE,
        onRefresh = list::refresh,
        onRetry = onRetry,
        pullToRefresh = false,
        tableHeader = header,
        tableRow = { index, item ->
            RowContent(tableRowClickEnabled = false) {
                // Cells are computed once per row; index is the row's position in the paged list.
                val texts = cells(index, item)
                // isLast is true only for the final column, so its cell can be drawn without a
                // trailing divider.
                columns.forEachIndexed { column, config ->
                    RowColumnTextContent(text = texts[column], columnConfig = config, isLast = column == columns.lastIndex)
                }
            }
        }
    )
}

/**
 * Ten cells, in the order of ProductTransactionColumn. The first is a 1-based row number (index 0
 * shows "1"), and the date uses the DD_MN_YYYY format.
 */
@Composable
private fun ProductTransactionTable(list: LazyPagingItems<ProductTransactionItemResponse>, onRetry: () -> Unit) {
    ProductViewTable(
        list = list,
        columns = ProductTransactionColumn.entries,
        header = { ProductTransactionColumnsHeader() },
        onRetry = onRetry,
        cells = { index, item ->
            listOf(
                "${index + 1}",
                item.date.getDateFormatCompose(DateTimeFormat.DD_MN_YYYY),
                item.documentNumber.toString(),
                item.description,
                item.contactName,
                item.inputAmount.formatCurrency(),
                item.outputAmount.formatCurrency(),
                item.balance.formatCurrency(),
                item.totalPrice.formatCurrency(),
                item.mainUnitPrice.formatCurrency(),
            )
        }
    )
}

/**
 * Seven cells. The accounting code is left-padded with zeros to six characters, so 42 becomes
 * "000042"; longer codes are left unchanged.
 */
@Composable
private fun ProductCustomerVendorTable(list: LazyPagingItems<ProductCustomerVendorItemResponse>) {
    ProductViewTable(
        list = list,
        columns = ProductCustomerVendorColumn.entries,
        header = { ProductCustomerVendorColumnsHeader() },
        cells = { index, item ->
            listOf(
                "${index + 1}",
                item.accountingCode.toString().padStart(6, '0'),
                item.contactName,
                item.purchaseAmount.formatCurrency(),
                item.saleAmount.formatCurrency(),
                item.purchaseTotal.formatCurrency(),
                item.saleTotal.formatCurrency(),
            )
        }
    )
}

/**
 * Seven cells, in the order of ProductDraftColumn: row number, date, description, contact, input
 * and output amounts, and total price.
 */
@Composable
private fun ProductDraftTable(list: LazyPagingItems<ProductDraftItemResponse>) {
    ProductViewTable(
        list = list,
        columns = ProductDraftColumn.entries,
        header = { ProductDraftColumnsHeader() },
        cells = { index, item ->
            listOf(
                "${index + 1}",
                item.date.getDateFormatCompose(DateTimeFormat.DD_MN_YYYY),
                item.description,
                item.contactName,
                item.inputAmount.formatCurrency(),
                item.outputAmount.formatCurrency(),
                item.totalPrice.formatCurrency(),
            )
        }
    )
}

/**
 * Eight cells. The debtor and creditor are nullable, so a missing value becomes a null cell rather
 * than a formatted zero.
 */
@Composable
private fun ProductOtherTable(list: LazyPagingItems<ProductOtherItemResponse>) {
    ProductViewTable(
        list = list,
        columns = ProductOtherColumn.entries,
        header = { ProductOtherColumnsHeader() },
        cells = { index, item ->
            listOf(
                "${index + 1}",
                item.date.getDateFormatCompose(DateTimeFormat.DD_MN_YYYY),
                item.description,
                item.debtor?.formatCurrency(),
                item.creditor?.formatCurrency(),
                item.balance.formatCurrency(),
                item.diagnosis,
                item.mainAmount.formatCurrency(),
            )
        }
    )
}


/**
 * The filter button of the shown tab, which opens its filter sheet (transactions, customers and
 * vendors, drafts); the other accounts' tab picks its account instead.
 */
@Composable
private fun ProductViewTabFilters(viewModel: ProductViewModel, tab: Int, showFilterSheet: MutableState<Boolean>) {
    // Tabs 0 to 2 get a filter button that only raises the shared sheet flag. Any higher tab gets
    // the account picker instead.
    Row(Modifier.padding(horizontal = 8.dp)) {
        if (tab < 3) FilterButton { showFilterSheet.value = true }
        else {
            // The picker lists nothing until the account list state is Success.
            val accounts = (viewModel.productOtherAccountListData.value as? State.Success)?.data.orEmpty()
            // Selecting an account passes its id and name to the view model, ignoring the other
            // three callback values; removing the selection passes null.
            CustomDropdownMenuBox(
                modifier = Modifier.width(280.dp),
                label = stringResource(TextKey.account),
                items = accounts.map { SimpleListItem(it.accountId, name = it.accountName) },
                selectedItemId = viewModel.selectedProductOtherAccountId.value,
                selectedItemName = viewModel.selectedProductOtherAccountName.value,
                onItemSelected = { id, name, _, _, _ -> viewModel.updateProductOtherAccount(id, name) },
                onRemoveSelectedItem = { viewModel.updateProductOtherAccount(null) },
            )
        }
    }
    // Only tabs 0 to 2 compose a sheet. Each sheet receives the shared flag, the tab's filter
    // enum, the view model's stored filter configs and the update function for that tab.
    when (tab) {
        0 -> TabFilterSheet(showFilterSheet, ProductTransactionFilter.entries, viewModel.productTransactionFilterConfigs, viewModel::updateProductTransactionFilters)
        1 -> TabFilterSheet(showFilterSheet, ProductCustomerVendorFilter.entries, viewModel.productCustomerVendorFilterConfigs, viewModel::updateProductCustomerVendorFilters)
        2 -> TabFilterSheet(showFilterSheet, ProductDraftFilter.entries, viewModel.productDraftFilterConfigs, viewModel::updateProductDraftFilters)
    }
}
