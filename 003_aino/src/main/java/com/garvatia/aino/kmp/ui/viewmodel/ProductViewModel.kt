/*
 * Keeps the UI state for the product screens: a view model runs product, invoice and group
 * repository calls in viewModelScope and publishes each result as a State value, in a Compose
 * state holder or a StateFlow. Paging flows rebuild their request from Compose state inside
 * snapshotFlow, so editing a filter, a toggle, the detail filters or a selected id restarts the
 * matching list. Most actions write Loading in onStart and then copy every emitted State into
 * their holder, while the print and export actions only keep Success and Error. Clear methods
 * reset holders to Empty or null. Small private collector classes route responses into these
 * holders, one of them splitting a combined operation response into detail, price list and unit
 * states. Top-level extension functions turn each column filter map plus the shared
 * ProductDetailFilterState into the typed list requests, so paged rows, printed files and exported
 * files are built from the same builders.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.data.model.ProductOperationDataResponse
import com.garvatia.aino.data.model.ProductOperationRequest
import com.garvatia.aino.data.model.ProductPriceListDataResponse
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.garvatia.aino.data.model.ContactProductInvoiceItemResponse
import com.garvatia.aino.data.model.ContactProductInvoiceListRequest
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.GroupItemResponse
import com.garvatia.aino.data.model.GroupListRequest
import com.garvatia.aino.data.model.GroupType
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.data.model.ProductBulkPriceUpdateRequest
import com.garvatia.aino.data.model.ProductCustomerVendorItemResponse
import com.garvatia.aino.data.model.ProductCustomerVendorOrderColumn
import com.garvatia.aino.data.model.ProductCustomerVendorListPrintRequest
import com.garvatia.aino.data.model.ProductDraftItemResponse
import com.garvatia.aino.data.model.ProductDraftOrderColumn
import com.garvatia.aino.data.model.ProductDraftListRequest
import com.garvatia.aino.data.model.ProductDraftListPrintRequest
import com.garvatia.aino.data.model.ProductIdRequest
import com.garvatia.aino.data.model.ProductListPrintRequest
import com.garvatia.aino.data.model.ProductMultiIdRequest
import com.garvatia.aino.data.model.ProductOrderColumn
import com.garvatia.aino.data.model.ProductOtherAccountItemResponse
import com.garvatia.aino.data.model.ProductOtherAccountListRequest
import com.garvatia.aino.data.model.ProductOtherItemResponse
import com.garvatia.aino.data.model.ProductOtherOrderColumn
import com.garvatia.aino.data.model.ProductOtherListPrintRequest
import com.garvatia.aino.data.model.ProductPriceListItemResponse
import com.garvatia.aino.data.model.ProductTransactionItemResponse
import com.garvatia.aino.data.model.ProductTransactionOrderColumn
import com.garvatia.aino.data.model.ProductTransactionListPrintRequest
import com.garvatia.aino.data.model.ProductUnitListResponse
import com.garvatia.aino.data.model.ProductViewExportExcelRequest
import com.garvatia.aino.kmp.data.model.ProductOperationPayload
import com.garvatia.aino.kmp.data.repository.GroupRepository
import com.garvatia.aino.kmp.data.repository.InvoiceRepository
import com.garvatia.aino.kmp.data.repository.ProductRepository
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.ProductDetailFilterState
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.model.columns.ProductCustomerVendorFilter
import com.garvatia.aino.kmp.ui.model.columns.ProductDraftFilter
import com.garvatia.aino.kmp.ui.model.columns.ProductFilter
import com.garvatia.aino.kmp.ui.model.columns.ProductOtherFilter
import com.garvatia.aino.kmp.ui.model.columns.ProductTransactionFilter
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import com.garvatia.aino.data.model.ProductListRequest
import com.garvatia.aino.kmp.ui.component.getFilterSecondValue
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.component.getFilterValue
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.utils.toDecimal
import io.github.kormium.decimal.Decimal
import com.garvatia.aino.data.model.ProductCustomerVendorListRequest
import com.garvatia.aino.data.model.InvoiceUnitType
import com.garvatia.aino.kmp.ui.model.ProductInventoryUnit
import com.garvatia.aino.data.model.ProductTransactionListRequest
import com.garvatia.aino.data.model.ProductOtherListRequest
import com.garvatia.aino.utils.toDecimalOrNull

// Splits the combined operation response into the detail, price list and unit states.
private class ProductOperationCollector(private val viewModel: ProductViewModel) :
    FlowCollector<State<ProductOperationDataResponse>> {
    /**
     * Receives each State of the combined operation flow. A Success fans out to three holders and
     * two derived lists, while Error and Empty reset all three holders alike.
     */
    override suspend fun emit(value: State<ProductOperationDataResponse>) {
        when (value) {
            is State.Success -> {
                // A Success with null data skips the let block and leaves every holder and both
                // derived lists as they were.
                value.data?.let { data ->
                    viewModel.productDetailData.value = State.Success(data.product, value.status)
                    // The bare price list is wrapped in a ProductPriceListDataResponse so this
                    // holder has the same type that getProductPriceList writes, and the response
                    // status is passed on to all three states.
                    viewModel.productPriceListData.value =
                        State.Success(ProductPriceListDataResponse(data.productPriceList), value.status)
                    viewModel.productUnitData.value = State.Success(data.productUnits, value.status)
                    // The holders are written before the derived lists are rebuilt. Both setters
                    // clear their list first, so a second Success replaces the rows instead of
                    // appending to them.
                    viewModel.setProductPriceListItems(data.productPriceList)
                    viewModel.setProductUnitSuggestions(data.productUnits)
                }
            }

            is State.Error -> {
                // One error value is copied into all three holders, so the detail, price list and
                // unit parts fail together.
                viewModel.productDetailData.value = State.Error(value.error)
                viewModel.productPriceListData.value = State.Error(value.error)
                viewModel.productUnitData.value = State.Error(value.error)
            }

            is State.Loading -> {
                // Only the detail holder is marked Loading; the price list and unit holders keep
                // their previous value until a result arrives.
                viewModel.productDetailData.value = State.Loading
            }

            is State.Empty -> {
                viewModel.productDetailData.value = State.Empty
                viewModel.productPriceListData.value = State.Empty
                viewModel.productUnitData.value = State.Empty
            }
        }
    }
}

/**
 * Sets the detail, price list and unit holders to Loading in one step. Its invoke takes a
 * FlowCollector of the operation response type, which is the receiver an onStart block on that
 * flow provides.
 */
private class ProductOperationLoading(private val viewModel: ProductViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<State<ProductOperationDataResponse>>
    ) {
        viewModel.productDetailData.value = State.Loading
        viewModel.productPriceListData.value = State.Loading
        viewModel.productUnitData.value = State.Loading
    }
}

/**
 * Copies each detail State unchanged into productDetailData, including Loading and Empty.
 */
private class ProductDetailCollector(private val viewModel: ProductViewModel) :
    FlowCollector<State<ProductOperationRequest>> {
    override suspend fun emit(value: State<ProductOperationRequest>) {
        viewModel.productDetailData.value = value
    }
}

/**
 * Marks only productDetailData as Loading; its invoke has the same shape as an onStart block on a
 * detail flow.
 */
private class ProductDetailLoading(private val viewModel: ProductViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<State<ProductOperationRequest>>
    ) {
        viewModel.productDetailData.value = State.Loading
    }
}

// Keeps only the product part of the response; a success without data counts as empty.
private class ProductImagePreviewCollector(
    private val viewModel: ProductViewModel
) : FlowCollector<State<ProductOperationDataResponse>> {
    /**
     * Maps a combined operation State onto productImagePreviewData, which holds only the product
     * part.
     */
    override suspend fun emit(value: State<ProductOperationDataResponse>) {
        val mappedValue = when (value) {
            is State.Success -> value.data?.let {
                // The response status is kept alongside the product, so a preview Success carries
                // the same status as the full response.
                State.Success(it.product, value.status)
            } ?: State.Empty

            is State.Error -> State.Error(value.error)
            is State.Loading -> State.Loading
            is State.Empty -> State.Empty
        }
        // Only the preview holder is written here; productDetailData is left as it is.
        viewModel.productImagePreviewData.value = mappedValue
    }
}

/**
 * Marks only the preview holder as Loading.
 */
private class ProductImagePreviewLoading(private val viewModel: ProductViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<State<ProductOperationDataResponse>>
    ) {
        viewModel.productImagePreviewData.value = State.Loading
    }
}

/**
 * Writes item States into the backing MutableStateFlow. This needs the internal _productItemData,
 * because the public productItemData is a read-only StateFlow.
 */
private class ProductItemCollector(private val viewModel: ProductViewModel) :
    FlowCollector<State<ProductItemResponse>> {
    override suspend fun emit(value: State<ProductItemResponse>) {
        viewModel._productItemData.value = value
    }
}

/**
 * Sets the item flow to Loading. A MutableStateFlow skips a value equal to its current one, so
 * repeated Loading writes are seen by collectors only once.
 */
private class ProductItemLoading(private val viewModel: ProductViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<State<ProductItemResponse>>
    ) {
        viewModel._productItemData.value = State.Loading
    }
}

/**
 * Copies each add result into addProductData, with the IdResponse inside a Success.
 */
private class AddProductCollector(private val viewModel: ProductViewModel) :
    FlowCollector<State<IdResponse>> {
    override suspend fun emit(value: State<IdResponse>) {
        viewModel.addProductData.value = value
    }
}

/**
 * Marks addProductData as Loading.
 */
private class AddProductLoading(private val viewModel: ProductViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<State<IdResponse>>
    ) {
        viewModel.addProductData.value = State.Loading
    }
}

/**
 * Same shape as the add collector but writes editProductData, so add and edit results never
 * overwrite each other.
 */
private class EditProductCollector(private val viewModel: ProductViewModel) :
    FlowCollector<State<IdResponse>> {
    override suspend fun emit(value: State<IdResponse>) {
        viewModel.editProductData.value = value
    }
}

/**
 * Marks editProductData as Loading.
 */
private class EditProductLoading(private val viewModel: ProductViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<State<IdResponse>>
    ) {
        viewModel.editProductData.value = State.Loading
    }
}

/**
 * Delete results carry a String on success; each State is copied into deleteProductData as it
 * arrives.
 */
private class DeleteProductCollector(private val viewModel: ProductViewModel) :
    FlowCollector<State<String>> {
    override suspend fun emit(value: State<String>) {
        viewModel.deleteProductData.value = value
    }
}

/**
 * Marks deleteProductData as Loading.
 */
private class DeleteProductLoading(private val viewModel: ProductViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<State<String>>
    ) {
        viewModel.deleteProductData.value = State.Loading
    }
}

/**
 * The opt-in is needed because flatMapLatest, used by every paging flow below except the group
 * one, is an experimental coroutines API.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class ProductViewModel(
    val productRepository: ProductRepository,
    internal val invoiceRepository: InvoiceRepository,
    groupRepository: GroupRepository,
) : ViewModel() {
    /**
     * Result of the last add call. It keeps its last value until clearProductOperations resets it
     * to Empty.
     */
    val addProductData: MutableState<State<IdResponse>> = mutableStateOf(State.Empty)
    /**
     * Result of the last edit call, reset together with addProductData by clearProductOperations.
     */
    val editProductData: MutableState<State<IdResponse>> = mutableStateOf(State.Empty)
    /**
     * Written by getProductDetail, by getProductOperationData through ProductOperationCollector,
     * by ProductDetailCollector and by clearProductDetail. Its product name also feeds
     * productViewExcelFilePrefix.
     */
    val productDetailData: MutableState<State<ProductOperationRequest>> = mutableStateOf(State.Empty)
    /**
     * Kept apart from productDetailData, so an image preview and the detail view can hold
     * different products at the same time.
     */
    val productImagePreviewData: MutableState<State<ProductOperationRequest>> = mutableStateOf(State.Empty)
    /**
     * Handle of the running preview request. getProductImagePreview cancels it before starting
     * another one, and clearProductImagePreview cancels it and sets it back to null.
     */
    private var productImagePreviewJob: Job? = null
    /**
     * Product whose transactions, customers and vendors, drafts and other records are paged. It is
     * read inside the four detail snapshotFlows and by the per-tab print and export calls, so
     * setting it restarts those lists.
     */
    val transactionProductId: MutableState<Long?> = mutableStateOf(null)
    val viewTotals: MutableState<ProductViewTotals> = mutableStateOf(ProductViewTotals())
    /**
     * Internal rather than private, so the file-level ProductItemCollector and ProductItemLoading
     * can write to it.
     */
    internal val _productItemData: MutableStateFlow<State<ProductItemResponse>> =
        MutableStateFlow(State.Empty)
    /**
     * Read-only view of the same flow for callers that only observe the item.
     */
    val productItemData: StateFlow<State<ProductItemResponse>> = _productItemData
    val productUnitData: MutableState<State<ProductUnitListResponse>> = mutableStateOf(State.Empty)
    val productPriceListData: MutableState<State<ProductPriceListDataResponse>> = mutableStateOf(State.Empty)
    /**
     * Unit names without blanks, deduplicated ignoring case and sorted, rebuilt on each successful
     * unit or operation load.
     */
    val unitSuggestions: SnapshotStateList<String> = mutableStateListOf()
    /**
     * Price list rows flattened to SimpleListItem and replaced as a whole on each successful load.
     */
    val productPriceListItems: SnapshotStateList<SimpleListItem> = mutableStateListOf()
    /**
     * Result of the bulk price update; clearProductBulkPriceUpdate resets it to Empty.
     */
    val productBulkPriceUpdateData: MutableState<State<Unit>> = mutableStateOf(State.Empty)
    /**
     * Pin and unpin keep separate holders, so each result can be observed on its own;
     * clearPinStates resets both.
     */
    val pinProductData: MutableState<State<Unit>> = mutableStateOf(State.Empty)
    val unpinProductData: MutableState<State<Unit>> = mutableStateOf(State.Empty)
    /**
     * Show and hide results, one holder each; clearVisibilityStates resets both to Empty.
     */
    val showProductData: MutableState<State<Unit>> = mutableStateOf(State.Empty)
    val hideProductData: MutableState<State<Unit>> = mutableStateOf(State.Empty)
    /**
     * Date range, project and inventory unit shared by every product detail tab. Replacing this
     * value restarts the four detail paging flows and the contact invoice flow, because each of
     * them reads it inside its snapshotFlow.
     */
    val productDetailFilters: MutableState<ProductDetailFilterState> = mutableStateOf(
        ProductDetailFilterState()
    )
    /**
     * Both flags are read inside the productDataPaging snapshotFlow, so toggling either one
     * reloads the product list; print and export read them when they build their request.
     */
    val includeServicesWithInventoryType: MutableState<Boolean> = mutableStateOf(false)
    val includeHiddenProducts: MutableState<Boolean> = mutableStateOf(false)
    /**
     * This private id pair selects the contact invoice list and is changed only through
     * showContactProductInvoices and clearContactProductInvoices.
     */
    private val contactProductInvoiceContactId: MutableState<Long?> = mutableStateOf(null)
    private val contactProductInvoiceProductId: MutableState<Long?> = mutableStateOf(null)
    /**
     * Column filters of the transaction tab. The OrderColumn entry holds a sort constant name in
     * its value, which getProductTransactionRequest parses with valueOf; every other entry starts
     * with a preset filter type. Since this is a state map whose items hold MutableStates, editing
     * a value or swapping entries restarts productTransactionDataPaging.
     */
    val productTransactionFilterConfigs: MutableMap<ProductTransactionFilter, FilterMutableItem> = mutableStateMapOf(
        ProductTransactionFilter.OrderColumn to FilterMutableItem(
            value = mutableStateOf(ProductTransactionOrderColumn.DATE_DESC.toString()),
        ),
        ProductTransactionFilter.DocumentNumber to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        ProductTransactionFilter.Description to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
        ProductTransactionFilter.Person to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
        ProductTransactionFilter.Input to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        ProductTransactionFilter.Output to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        ProductTransactionFilter.Balance to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        ProductTransactionFilter.Amount to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        ProductTransactionFilter.UnitPrice to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
    )
    /**
     * Customer and vendor column filters. Their NAME_ASC default is the same order
     * getProductCustomerVendorRequest falls back to when no order value is set.
     */
    val productCustomerVendorFilterConfigs: MutableMap<ProductCustomerVendorFilter, FilterMutableItem> = mutableStateMapOf(
        ProductCustomerVendorFilter.OrderColumn to FilterMutableItem(
            value = mutableStateOf(ProductCustomerVendorOrderColumn.NAME_ASC.toString()),
        ),
        ProductCustomerVendorFilter.AccountingCode to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        ProductCustomerVendorFilter.Name to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
        ProductCustomerVendorFilter.PurchaseAmount to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        ProductCustomerVendorFilter.SaleAmount to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        ProductCustomerVendorFilter.PurchaseTotal to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        ProductCustomerVendorFilter.SaleTotal to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
    )
    /**
     * Draft column filters; DATE_DESC here is the same default getProductDraftRequest falls back
     * to.
     */
    val productDraftFilterConfigs: MutableMap<ProductDraftFilter, FilterMutableItem> = mutableStateMapOf(
        ProductDraftFilter.OrderColumn to FilterMutableItem(
            value = mutableStateOf(ProductDraftOrderColumn.DATE_DESC.toString()),
        ),
        ProductDraftFilter.Description to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
        ProductDraftFilter.Person to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
        ProductDraftFilter.Input to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        ProductDraftFilter.Output to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        ProductDraftFilter.Amount to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
    )
    /**
     * Accounts for the other-records tab, loaded by getProductOtherAccounts with the current
     * detail filters.
     */
    val productOtherAccountListData: MutableState<State<List<ProductOtherAccountItemResponse>>> =
        mutableStateOf(State.Empty)
    /**
     * Only the id reaches getProductOtherRequest; the name is stored beside it but is not part of
     * any request built here.
     */
    val selectedProductOtherAccountId: MutableState<Long?> = mutableStateOf(null)
    val selectedProductOtherAccountName: MutableState<String> = mutableStateOf("")
    /**
     * Other-record column filters. Unlike the other builders, getProductOtherRequest reads these
     * values as raw strings and parses the numeric ones itself.
     */
    val productOtherFilterConfigs: MutableMap<ProductOtherFilter, FilterMutableItem> = mutableStateMapOf(
        ProductOtherFilter.OrderColumn to FilterMutableItem(
            value = mutableStateOf(ProductOtherOrderColumn.DATE_DESC.toString()),
        ),
        ProductOtherFilter.Description to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
        ProductOtherFilter.Debtor to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        ProductOtherFilter.Creditor to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        ProductOtherFilter.Balance to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        ProductOtherFilter.Diagnosis to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
        ProductOtherFilter.Amount to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
    )
    /**
     * Main product list filters, ordered by ID_DESC by default. The ProductIds entry holds a
     * comma-separated id string that getProductRequest turns into a list.
     */
    val filterConfigs: MutableMap<ProductFilter, FilterMutableItem> = mutableStateMapOf(
        ProductFilter.OrderColumn to FilterMutableItem(
            value = mutableStateOf(ProductOrderColumn.ID_DESC.toString()),
        ),
        ProductFilter.GroupId to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        ProductFilter.ProductIds to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        ProductFilter.Search to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
        ProductFilter.GroupSearch to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
        ProductFilter.ProductType to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        ProductFilter.InventoryType to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        ProductFilter.AccountingCode to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        ProductFilter.GroupName to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
        ProductFilter.Name to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
        ProductFilter.ProductCode to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
        ProductFilter.Barcode to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
        ProductFilter.MainUnit to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
        ProductFilter.SubUnit to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
        ProductFilter.SalePrice to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        ProductFilter.PurchasePrice to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        ProductFilter.Amount to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        ProductFilter.Description to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
    )
    /**
     * The snapshotFlow block reads every filter MutableState and both toggles, so any change
     * builds a new ProductListRequest. snapshotFlow emits only when the result differs from the
     * last one by equals, flatMapLatest drops the previous pager, and cachedIn keeps loaded pages
     * in viewModelScope for later collectors.
     */
    val productDataPaging: Flow<PagingData<ProductItemResponse>> = snapshotFlow {
        filterConfigs.getProductRequest(
            includeServicesWithInventoryType = includeServicesWithInventoryType.value,
            includeHidden = includeHiddenProducts.value,
        )
    }
        .flatMapLatest {
            productRepository.getProductData(it)
        }
        .cachedIn(viewModelScope)
    /**
     * Rebuilt when the transaction filters, transactionProductId or productDetailFilters change.
     * The flow body hands its own collector and the built request to ProductTransactionFlow.
     */
    val productTransactionDataPaging: Flow<PagingData<ProductTransactionItemResponse>> = snapshotFlow {
        productTransactionFilterConfigs.getProductTransactionRequest(
            productId = transactionProductId.value,
            detailFilters = productDetailFilters.value
        )
    }
        .flatMapLatest {
            flow { ProductTransactionFlow(this@ProductViewModel)(this, it) }
        }
        .cachedIn(viewModelScope)
    /**
     * Same pattern for the customers and vendors of the product, through ProductCustomerVendorFlow
     * and the customer/vendor filter map.
     */
    val productCustomerVendorDataPaging: Flow<PagingData<ProductCustomerVendorItemResponse>> = snapshotFlow {
        productCustomerVendorFilterConfigs.getProductCustomerVendorRequest(
            productId = transactionProductId.value,
            detailFilters = productDetailFilters.value
        )
    }
        .flatMapLatest {
            flow { ProductCustomerVendorFlow(this@ProductViewModel)(this, it) }
        }
        .cachedIn(viewModelScope)
    /**
     * Same pattern for drafts, through ProductDraftFlow and the draft filter map.
     */
    val productDraftDataPaging: Flow<PagingData<ProductDraftItemResponse>> = snapshotFlow {
        productDraftFilterConfigs.getProductDraftRequest(
            productId = transactionProductId.value,
            detailFilters = productDetailFilters.value
        )
    }
        .flatMapLatest {
            flow { ProductDraftFlow(this@ProductViewModel)(this, it) }
        }
        .cachedIn(viewModelScope)
    /**
     * This one is also keyed on the selected other-account id, so picking an account through
     * updateProductOtherAccount restarts the list.
     */
    val productOtherDataPaging: Flow<PagingData<ProductOtherItemResponse>> = snapshotFlow {
        productOtherFilterConfigs.getProductOtherRequest(
            productId = transactionProductId.value,
            detailFilters = productDetailFilters.value,
            accountId = selectedProductOtherAccountId.value,
        )
    }
        .flatMapLatest {
            flow { ProductOtherFlow(this@ProductViewModel)(this, it) }
        }
        .cachedIn(viewModelScope)
    /**
     * Pages the invoices of one contact and one product inside the detail date range, with
     * startDate and endDate as the two bounds of a BETWEEN filter. After
     * clearContactProductInvoices both ids are null, and a request with null ids is still built.
     */
    val contactProductInvoiceDataPaging: Flow<PagingData<ContactProductInvoiceItemResponse>> = snapshotFlow {
        // Read once, so the project and both dates come from the same filter value.
        val filters = productDetailFilters.value
        ContactProductInvoiceListRequest(
            contactId = contactProductInvoiceContactId.value,
            productId = contactProductInvoiceProductId.value,
            projectId = filters.projectId,
            date = filters.startDate,
            secondDate = filters.endDate,
            dateFilterType = FilterType.BETWEEN,
        )
    }
        .flatMapLatest {
            invoiceRepository.getContactProductInvoiceList(it)
        }
        .cachedIn(viewModelScope)
    /**
     * Built once at construction from a fixed GroupType.PRODUCT request, so it never reacts to any
     * filter in this view model.
     */
    val groupDataPaging: Flow<PagingData<GroupItemResponse>> =
        groupRepository.getGroupData(
            GroupListRequest(
                null,
                null,
                GroupType.PRODUCT,
                null,
                true,
            )
        ).cachedIn(viewModelScope)
    /**
     * File results of the product list print and Excel export. Loading and Empty from those calls
     * are dropped, so these keep their previous value until a Success or Error arrives.
     */
    val printData: MutableState<State<FileResult>> = mutableStateOf(State.Empty)
    val exportExcelData: MutableState<State<FileResult>> = mutableStateOf(State.Empty)
    /**
     * File results of the detail tabs. productViewExportExcelData is shared by the per-tab export
     * and the all-tabs export, so whichever finishes last wins.
     */
    val productViewPrintData: MutableState<State<FileResult>> = mutableStateOf(State.Empty)
    val productViewExportExcelData: MutableState<State<FileResult>> = mutableStateOf(State.Empty)
    /**
     * Result of deleteProduct; a success carries a String.
     */
    val deleteProductData: MutableState<State<String>> = mutableStateOf(State.Empty)

    /**
     * Sends the same ProductListRequest the list is paged with, plus the page type, chosen columns
     * and selected ids. printData is not set to Loading, so the previous file result stays until
     * the new one arrives.
     */
    fun productPrint(pageType: PageType, printColumnList: List<PrintColumn>, selectedIds: List<Long>) {
        viewModelScope.launch {
            productRepository.productListPrint(
                ProductListPrintRequest(
                    filters = filterConfigs.getProductRequest(
                        includeServicesWithInventoryType = includeServicesWithInventoryType.value,
                        includeHidden = includeHiddenProducts.value,
                    ),
                    pageType = pageType,
                    printColumnList = printColumnList,
                    selectedIds = selectedIds
                )
            ).onStart {
            }.collect {
                // Only Success and Error change printData; Loading and Empty leave it untouched.
                when (it) {
                    is State.Loading -> {
                    }
                    is State.Success<FileResult> -> {
                        printData.value = it
                    }
                    is State.Empty -> {}
                    is State.Error -> {
                        printData.value = it
                    }
                }
            }
        }
    }

    /**
     * Export reuses ProductListPrintRequest with no page type and an empty column list, next to
     * the same filters and the selected ids.
     */
    fun productExportExcel(selectedIds: List<Long>) {
        viewModelScope.launch {
            productRepository.productListExportExcel(
                ProductListPrintRequest(
                    filters = filterConfigs.getProductRequest(
                        includeServicesWithInventoryType = includeServicesWithInventoryType.value,
                        includeHidden = includeHiddenProducts.value,
                    ),
                    pageType = null,
                    printColumnList = ArrayList(),
                    selectedIds = selectedIds,
                )
            ).onStart {
            }.collect {
                // Same rule as printing: Loading and Empty leave exportExcelData unchanged.
                when (it) {
                    is State.Loading -> {
                    }
                    is State.Success<FileResult> -> {
                        exportExcelData.value = it
                    }
                    is State.Empty -> {}
                    is State.Error -> {
                        exportExcelData.value = it
                    }
                }
            }
        }
    }

    /**
     * tab picks the list to print: 0 transactions, 1 customers and vendors, 2 drafts, 3 other
     * records. Any other value returns before a request is made and leaves productViewPrintData
     * unchanged. Each branch uses the same builder as the matching paging flow, so the printout
     * follows the filters on screen.
     */
    fun productViewPrint(tab: Int, pageType: PageType, printColumnList: List<PrintColumn>) {
        viewModelScope.launch {
            val printFlow = when (tab) {
                0 -> productRepository.productTransactionListPrint(
                    ProductTransactionListPrintRequest(
                        filters = productTransactionFilterConfigs.getProductTransactionRequest(
                            productId = transactionProductId.value,
                            detailFilters = productDetailFilters.value,
                        ),
                        pageType = pageType,
                        printColumnList = printColumnList,
                    )
                )
                1 -> productRepository.productCustomerVendorListPrint(
                    ProductCustomerVendorListPrintRequest(
                        filters = productCustomerVendorFilterConfigs.getProductCustomerVendorRequest(
                            productId = transactionProductId.value,
                            detailFilters = productDetailFilters.value,
                        ),
                        pageType = pageType,
                        printColumnList = printColumnList,
                    )
                )
                2 -> productRepository.productDraftListPrint(
                    ProductDraftListPrintRequest(
                        filters = productDraftFilterConfigs.getProductDraftRequest(
                            productId = transactionProductId.value,
                            detailFilters = productDetailFilters.value,
                        ),
                        pageType = pageType,
                        printColumnList = printColumnList,
                    )
                )
                // Only the other-records tab also passes the selected account id, the same way
                // productOtherDataPaging does.
                3 -> productRepository.productOtherListPrint(
                    ProductOtherListPrintRequest(
                        filters = productOtherFilterConfigs.getProductOtherRequest(
                            productId = transactionProductId.value,
                            detailFilters = productDetailFilters.value,
                            accountId = selectedProductOtherAccountId.value,
                        ),
                        pageType = pageType,
                        printColumnList = printColumnList,
                    )
                )
                else -> return@launch
            }
            // All tabs write into one holder, so a result from one tab replaces the result of
            // another.
            printFlow.collect {
                when (it) {
                    is State.Loading -> Unit
                    is State.Success<FileResult> -> productViewPrintData.value = it
                    is State.Error -> productViewPrintData.value = it
                    is State.Empty -> Unit
                }
            }
        }
    }

    /**
     * Tab numbers match productViewPrint; the list requests are passed on directly, without a page
     * type or column list, and any other tab returns without a request.
     */
    fun productViewExportExcel(tab: Int) {
        viewModelScope.launch {
            val exportFlow = when (tab) {
                0 -> productRepository.productTransactionListExportExcel(
                    productTransactionFilterConfigs.getProductTransactionRequest(
                        productId = transactionProductId.value,
                        detailFilters = productDetailFilters.value,
                    )
                )
                1 -> productRepository.productCustomerVendorListExportExcel(
                    productCustomerVendorFilterConfigs.getProductCustomerVendorRequest(
                        productId = transactionProductId.value,
                        detailFilters = productDetailFilters.value,
                    )
                )
                2 -> productRepository.productDraftListExportExcel(
                    productDraftFilterConfigs.getProductDraftRequest(
                        productId = transactionProductId.value,
                        detailFilters = productDetailFilters.value,
                    )
                )
                3 -> productRepository.productOtherListExportExcel(
                    productOtherFilterConfigs.getProductOtherRequest(
                        productId = transactionProductId.value,
                        detailFilters = productDetailFilters.value,
                        accountId = selectedProductOtherAccountId.value,
                    )
                )
                else -> return@launch
            }
            // Loading and Empty are dropped, so productViewExportExcelData changes only on Success
            // or Error.
            exportFlow.collect {
                when (it) {
                    is State.Loading -> Unit
                    is State.Success<FileResult> -> productViewExportExcelData.value = it
                    is State.Error -> productViewExportExcelData.value = it
                    is State.Empty -> Unit
                }
            }
        }
    }

    /**
     * Builds a single export request that carries the transaction, customer/vendor and draft
     * filters, together with a file name prefix.
     */
    fun productViewAllTabsExportExcel() {
        viewModelScope.launch {
            // Read once, so all three filter sets use the same product id and the same detail
            // filters.
            val productId = transactionProductId.value
            val detailFilters = productDetailFilters.value
            productRepository.productViewExportExcel(
                request = ProductViewExportExcelRequest(
                    transactionFilters = productTransactionFilterConfigs.getProductTransactionRequest(
                        productId = productId,
                        detailFilters = detailFilters,
                    ),
                    customerVendorFilters = productCustomerVendorFilterConfigs.getProductCustomerVendorRequest(
                        productId = productId,
                        detailFilters = detailFilters,
                    ),
                    draftFilters = productDraftFilterConfigs.getProductDraftRequest(
                        productId = productId,
                        detailFilters = detailFilters,
                    ),
                ),
                filePrefix = productViewExcelFilePrefix(),
            ).onStart {
            }.collect {
                when (it) {
                    is State.Loading -> Unit
                    is State.Success<FileResult> -> productViewExportExcelData.value = it
                    is State.Error -> productViewExportExcelData.value = it
                    is State.Empty -> Unit
                }
            }
        }
    }

    // File-name-safe prefix taken from the loaded product's name
    private fun productViewExcelFilePrefix(): String {
        // The detail name is preferred; the item name is the fallback, and the fixed text
        // product_view is used when both are blank.
        val detailName = (productDetailData.value as? State.Success<ProductOperationRequest>)?.data?.name.orEmpty()
        val itemName = (_productItemData.value as? State.Success<ProductItemResponse>)?.data?.name.orEmpty()
        val displayName = detailName.ifBlank { itemName }.ifBlank { "product_view" }
        // Each run of backslash, slash, colon, asterisk, question mark, double quote, angle
        // brackets, bar, CR, LF or tab becomes one underscore, then surrounding spaces and dots
        // are trimmed. Example: 'Box: A/B' becomes 'Box_ A_B'; '...' trims to blank and falls back
        // to product_view.
        return displayName
            .replace(Regex("[\\\\/:*?\"<>|\\r\\n\\t]+"), "_")
            .trim()
            .trim('.')
            .ifBlank { "product_view" }
    }

    /**
     * On success the unit response also refreshes unitSuggestions; an Error or Empty leaves the
     * previous suggestions in place.
     */
    fun getProductUnits() {
        viewModelScope.launch {
            productRepository.getProductUnits().onStart {
                productUnitData.value = State.Loading
            }.collect {
                productUnitData.value = it
                if (it is State.Success) {
                    setProductUnitSuggestions(it.data)
                }
            }
        }
    }

    /**
     * On success the price list rows are rebuilt from data.productPriceList; null data gives an
     * empty row list.
     */
    fun getProductPriceList() {
        viewModelScope.launch {
            productRepository.getProductPriceList().onStart {
                productPriceListData.value = State.Loading
            }.collect {
                productPriceListData.value = it
                if (it is State.Success) {
                    setProductPriceListItems(it.data?.productPriceList.orEmpty())
                }
            }
        }
    }

    /**
     * The holder sees Loading and then each result; clearProductBulkPriceUpdate resets it
     * afterwards.
     */
    fun updateProductPrices(request: ProductBulkPriceUpdateRequest) {
        viewModelScope.launch {
            productRepository.updateProductPrices(request).onStart {
                productBulkPriceUpdateData.value = State.Loading
            }.collect {
                productBulkPriceUpdateData.value = it
            }
        }
    }

    /**
     * Pins one product by id; the outcome goes to pinProductData only.
     */
    fun pinProduct(productId: Long) {
        viewModelScope.launch {
            productRepository.pinProduct(ProductIdRequest(productId)).onStart {
                pinProductData.value = State.Loading
            }.collect {
                pinProductData.value = it
            }
        }
    }

    /**
     * Unpins one product by id; the outcome goes to unpinProductData only.
     */
    fun unpinProduct(productId: Long) {
        viewModelScope.launch {
            productRepository.unpinProduct(ProductIdRequest(productId)).onStart {
                unpinProductData.value = State.Loading
            }.collect {
                unpinProductData.value = it
            }
        }
    }

    /**
     * Single-id form of showProducts.
     */
    fun showProduct(productId: Long) {
        showProducts(listOf(productId))
    }

    /**
     * Duplicate ids are dropped by toProductMultiIdRequest before the request is sent.
     */
    fun showProducts(productIds: Collection<Long>) {
        viewModelScope.launch {
            productRepository.showProducts(productIds.toProductMultiIdRequest()).onStart {
                showProductData.value = State.Loading
            }.collect {
                showProductData.value = it
            }
        }
    }

    /**
     * Single-id form of hideProducts.
     */
    fun hideProduct(productId: Long) {
        hideProducts(listOf(productId))
    }

    /**
     * Uses the same deduplicated multi-id request as showProducts, but writes hideProductData.
     */
    fun hideProducts(productIds: Collection<Long>) {
        viewModelScope.launch {
            productRepository.hideProducts(productIds.toProductMultiIdRequest()).onStart {
                hideProductData.value = State.Loading
            }.collect {
                hideProductData.value = it
            }
        }
    }

    /**
     * Loads accounts for the other-records tab, filtered by the current project and the detail
     * date range with a BETWEEN filter. The filters are read when the request is built, so later
     * filter changes do not reload this list.
     */
    fun getProductOtherAccounts(productId: Long?) {
        viewModelScope.launch {
            productRepository.getProductOtherAccountList(
                ProductOtherAccountListRequest(
                    productId = productId,
                    projectId = productDetailFilters.value.projectId,
                    date = productDetailFilters.value.startDate,
                    secondDate = productDetailFilters.value.endDate,
                    dateFilterType = FilterType.BETWEEN,
                )
            ).onStart {
                productOtherAccountListData.value = State.Loading
            }.collect {
                productOtherAccountListData.value = it
            }
        }
    }

    /**
     * Setting the id restarts productOtherDataPaging; the name defaults to an empty string when it
     * is omitted.
     */
    fun updateProductOtherAccount(accountId: Long?, accountName: String = "") {
        selectedProductOtherAccountId.value = accountId
        selectedProductOtherAccountName.value = accountName
    }

    /**
     * Resets both pin results to Empty.
     */
    fun clearPinStates() {
        pinProductData.value = State.Empty
        unpinProductData.value = State.Empty
    }

    /**
     * Resets both visibility results to Empty.
     */
    fun clearVisibilityStates() {
        showProductData.value = State.Empty
        hideProductData.value = State.Empty
    }

    /**
     * Sends the payload as a new product; the IdResponse of a success lands in addProductData.
     */
    fun addProduct(productData: ProductOperationPayload) {
        viewModelScope.launch {
            productRepository.addProduct(productData).onStart {
                addProductData.value = State.Loading
            }.collect {
                addProductData.value = it
            }
        }
    }

    /**
     * Sends the payload as an edit; the result lands in editProductData, kept apart from add
     * results.
     */
    fun editProduct(productData: ProductOperationPayload) {
        viewModelScope.launch {
            productRepository.editProduct(productData).onStart {
                editProductData.value = State.Loading
            }.collect {
                editProductData.value = it
            }
        }
    }

    /**
     * filters defaults to the current productDetailFilters, read at call time. The request carries
     * the product id together with that date range and project.
     */
    fun getProductDetail(productId: Long, filters: ProductDetailFilterState = productDetailFilters.value) {
        val request = ProductIdRequest(
            id = productId,
            startDate = filters.startDate,
            endDate = filters.endDate,
            projectId = filters.projectId,
        )
        viewModelScope.launch {
            productRepository.getProductDetail(request).onStart {
                productDetailData.value = State.Loading
            }.collect {
                productDetailData.value = it
            }
        }
    }

    /**
     * Cancels any earlier preview job first, so only the newest preview request keeps its
     * collection running.
     */
    fun getProductImagePreview(productId: Long) {
        productImagePreviewJob?.cancel()
        productImagePreviewJob = viewModelScope.launch {
            productRepository.getProductOperationData(ProductIdRequest(productId)).onStart {
                productImagePreviewData.value = State.Loading
            }.collect(ProductImagePreviewCollector(this@ProductViewModel))
        }
    }

    /**
     * Cancels and forgets the running preview job, then resets the preview holder to Empty.
     */
    fun clearProductImagePreview() {
        productImagePreviewJob?.cancel()
        productImagePreviewJob = null
        productImagePreviewData.value = State.Empty
    }

    /**
     * onStart marks only the detail holder as Loading; the price list and unit holders keep their
     * values until ProductOperationCollector gets a result.
     */
    fun getProductOperationData(productId: Long) {
        viewModelScope.launch {
            productRepository.getProductOperationData(ProductIdRequest(productId)).onStart {
                productDetailData.value = State.Loading
            }.collect(ProductOperationCollector(this@ProductViewModel))
        }
    }

    /**
     * Replacing this value restarts every detail paging flow and the contact invoice flow.
     */
    fun updateProductDetailFilters(filters: ProductDetailFilterState) {
        productDetailFilters.value = filters
    }

    /**
     * Replaces all entries. Keys missing from the new map are gone afterwards, and a missing
     * OrderColumn makes getProductTransactionRequest fall back to DATE_DESC.
     */
    fun updateProductTransactionFilters(filters: Map<ProductTransactionFilter, FilterMutableItem>) {
        productTransactionFilterConfigs.clear()
        productTransactionFilterConfigs.putAll(filters)
    }

    /**
     * Replaces all customer/vendor entries; without an OrderColumn entry the request falls back to
     * NAME_ASC.
     */
    fun updateProductCustomerVendorFilters(filters: Map<ProductCustomerVendorFilter, FilterMutableItem>) {
        productCustomerVendorFilterConfigs.clear()
        productCustomerVendorFilterConfigs.putAll(filters)
    }

    /**
     * Replaces all draft entries; without an OrderColumn entry the request falls back to
     * DATE_DESC.
     */
    fun updateProductDraftFilters(filters: Map<ProductDraftFilter, FilterMutableItem>) {
        productDraftFilterConfigs.clear()
        productDraftFilterConfigs.putAll(filters)
    }

    /**
     * Null clears the product of the detail lists, the same as clearProductTransactionList.
     */
    fun setProductTransactionProductId(productId: Long?) {
        transactionProductId.value = productId
    }

    /**
     * Setting both ids restarts contactProductInvoiceDataPaging with the new pair.
     */
    fun showContactProductInvoices(contactId: Long, productId: Long) {
        contactProductInvoiceContactId.value = contactId
        contactProductInvoiceProductId.value = productId
    }

    /**
     * Sets both ids back to null; the invoice paging flow then builds a request with null ids.
     */
    fun clearContactProductInvoices() {
        contactProductInvoiceContactId.value = null
        contactProductInvoiceProductId.value = null
    }

    /**
     * Loads one product by id into the item StateFlow, marking it Loading first.
     */
    fun getProductItem(productId: Long) {
        viewModelScope.launch {
            productRepository.getProductItem(productId).onStart {
                _productItemData.value = State.Loading
            }.collect {
                _productItemData.value = it
            }
        }
    }

    /**
     * The caller builds the multi-id request, for example with toProductMultiIdRequest, which
     * drops duplicate ids.
     */
    fun deleteProduct(productMultiIdRequest: ProductMultiIdRequest) {
        viewModelScope.launch {
            productRepository.deleteProduct(productMultiIdRequest).onStart {
                deleteProductData.value = State.Loading
            }.collect {
                deleteProductData.value = it
            }
        }
    }

    /**
     * Resets only the detail holder; the price list, unit and preview holders keep their values.
     */
    fun clearProductDetail() {
        productDetailData.value = State.Empty
    }

    /**
     * Rebuilds the list from scratch in the order given. The key is the row's order as text, so an
     * item with order 2 gets the key '2'.
     */
    internal fun setProductPriceListItems(items: List<ProductPriceListItemResponse>) {
        productPriceListItems.clear()
        items.forEach { item ->
            productPriceListItems.add(
                SimpleListItem(
                    id = item.id,
                    key = item.order.toString(),
                    name = item.name,
                )
            )
        }
    }

    /**
     * Null data only clears the list. Example: kg, KG, a blank entry and Box lose the blank, keep
     * the first of kg and KG, and sort ignoring case to Box, kg.
     */
    internal fun setProductUnitSuggestions(data: ProductUnitListResponse?) {
        unitSuggestions.clear()
        data?.units
            .orEmpty()
            .filter { it.isNotBlank() }
            .distinctBy { it.lowercase() }
            .sortedBy { it.lowercase() }
            .forEach { unit -> unitSuggestions.add(unit) }
    }

    /**
     * Same effect as setProductTransactionProductId(null).
     */
    fun clearProductTransactionList() {
        transactionProductId.value = null
    }

    /**
     * Resets the item StateFlow to Empty.
     */
    fun clearProductItem() {
        _productItemData.value = State.Empty
    }

    /**
     * Resets the add and edit results together.
     */
    fun clearProductOperations() {
        addProductData.value = State.Empty
        editProductData.value = State.Empty
    }

    /**
     * Resets the bulk price update result to Empty.
     */
    fun clearProductBulkPriceUpdate() {
        productBulkPriceUpdateData.value = State.Empty
    }

    /**
     * Writes each price list State and, on success, rebuilds productPriceListItems; null data
     * gives an empty item list.
     */
    private class ProductPriceListCollector(private val viewModel: ProductViewModel) :
        FlowCollector<State<ProductPriceListDataResponse>> {

        override suspend fun emit(value: State<ProductPriceListDataResponse>) {
            viewModel.productPriceListData.value = value

            if (value is State.Success) {
                viewModel.setProductPriceListItems(
                    value.data?.productPriceList ?: emptyList()
                )
            }
        }
    }
}

// Builds a product list request from the current table filter state.
fun Map<ProductFilter, FilterMutableItem>.getProductRequest(
    includeServicesWithInventoryType: Boolean,
    includeHidden: Boolean,
): ProductListRequest {
    // Each item's filter type, value and second value MutableStates are read here. When this runs
    // inside snapshotFlow, these reads are what make the flow react to filter edits.
    val parameters: Map<ProductFilter, FilterItem> =
        mapValues { (_, v) -> FilterItem(v.filterType.value, v.value.value, v.secondValue.value) }
    // String keys from toString give the map shape the getFilterValue, getFilterSecondValue and
    // getFilterType helpers are called on; parameters keeps the enum keys.
    val filters: MutableMap<String, FilterItem> =
        parameters.mapKeys { (k, _) -> k.toString() }
            .toMutableMap()
    // A null order value falls back to ID_DESC. Any non-null value must be an exact
    // ProductOrderColumn name, because valueOf throws IllegalArgumentException otherwise.
    val sortByColumn = parameters[ProductFilter.OrderColumn]
        ?.value?.let { ProductOrderColumn.valueOf(it) }
        ?: ProductOrderColumn.ID_DESC
    // Price and amount filters are read as Decimal, each with a second value and its own filter
    // type for ranges. ProductIds goes through toProductIdList: '12, x, 0, 12,7' parses to 12, 0,
    // 12, 7 with x dropped, then loses 0 and the repeated 12, giving [12, 7]; null, empty or
    // all-invalid text gives null.
    return ProductListRequest(
        null,
        null,
        orderColumn = sortByColumn,
        groupId = filters.getFilterValue(ProductFilter.GroupId),
        productIds = filters.getFilterValue<String>(ProductFilter.ProductIds).toProductIdList(),
        type = filters.getFilterValue(ProductFilter.ProductType),
        inventoryType = filters.getFilterValue(ProductFilter.InventoryType),
        includeServicesWithInventoryType = includeServicesWithInventoryType,
        includeHidden = includeHidden,
        search = filters.getFilterValue(ProductFilter.Search),
        groupSearch = filters.getFilterValue(ProductFilter.GroupSearch),
        accountingCode = filters.getFilterValue(ProductFilter.AccountingCode),
        secondAccountingCode = filters.getFilterSecondValue(ProductFilter.AccountingCode),
        accountingCodeFilterType = filters.getFilterType(ProductFilter.AccountingCode),
        groupName = filters.getFilterValue(ProductFilter.GroupName),
        groupNameFilterType = filters.getFilterType(ProductFilter.GroupName),
        name = filters.getFilterValue(ProductFilter.Name),
        nameFilterType = filters.getFilterType(ProductFilter.Name),
        productCode = filters.getFilterValue(ProductFilter.ProductCode),
        productCodeFilterType = filters.getFilterType(ProductFilter.ProductCode),
        barcode = filters.getFilterValue(ProductFilter.Barcode),
        barcodeFilterType = filters.getFilterType(ProductFilter.Barcode),
        mainUnit = filters.getFilterValue(ProductFilter.MainUnit),
        mainUnitFilterType = filters.getFilterType(ProductFilter.MainUnit),
        subUnit = filters.getFilterValue(ProductFilter.SubUnit),
        subUnitFilterType = filters.getFilterType(ProductFilter.SubUnit),
        salePrice = filters.getFilterValue<Decimal>(ProductFilter.SalePrice)?.toDecimal(),
        secondSalePrice = filters.getFilterSecondValue<Decimal>(ProductFilter.SalePrice)?.toDecimal(),
        salePriceFilterType = filters.getFilterType(ProductFilter.SalePrice),
        purchasePrice = filters.getFilterValue<Decimal>(ProductFilter.PurchasePrice)?.toDecimal(),
        secondPurchasePrice = filters.getFilterSecondValue<Decimal>(ProductFilter.PurchasePrice)?.toDecimal(),
        purchasePriceFilterType = filters.getFilterType(ProductFilter.PurchasePrice),
        inventory = filters.getFilterValue<Decimal>(ProductFilter.Amount)?.toDecimal(),
        secondInventory = filters.getFilterSecondValue<Decimal>(ProductFilter.Amount)?.toDecimal(),
        inventoryFilterType = filters.getFilterType(ProductFilter.Amount),
        description = filters.getFilterValue(ProductFilter.Description),
        descriptionFilterType = filters.getFilterType(ProductFilter.Description),
    )
}

/**
 * Duplicates are removed while first-seen order is kept: [3, 3, 5] sends two ProductIdRequest
 * entries, for 3 and 5. An empty collection sends an empty list.
 */
fun Collection<Long>.toProductMultiIdRequest(): ProductMultiIdRequest =
    ProductMultiIdRequest(distinct().map { id -> ProductIdRequest(id = id) }.toMutableList())

// Parses a comma-separated string into distinct positive ids, or null when none remain.
private fun String?.toProductIdList(): List<Long>? =
    this
        ?.split(",")
        ?.mapNotNull { value -> value.trim().toLongOrNull() }
        ?.filter { it > 0L }
        ?.distinct()
        ?.takeIf { it.isNotEmpty() }

// Builds the customer/vendor list request of a product from the table filters and the detail filters.
internal fun Map<ProductCustomerVendorFilter, FilterMutableItem>.getProductCustomerVendorRequest(
    productId: Long?,
    detailFilters: ProductDetailFilterState,
): ProductCustomerVendorListRequest {
    // Reads each column's filter type, value and second value into a FilterItem; inside
    // snapshotFlow these reads trigger the restart.
    val parameters = mapValues {
        FilterItem(
            filterType = it.value.filterType.value,
            value = it.value.value.value,
            secondValue = it.value.secondValue.value,
        )
    }
    // String-keyed copy for the getFilter helpers, while parameters keeps the enum keys for the
    // order column lookup.
    val filters = parameters.mapKeys { it.key.toString() }.toMutableMap()

    // Each column filter sends its first value as value and its secondValue as the second
    // value, with its own filter type. The date filter type is always BETWEEN.
    return ProductCustomerVendorListRequest(
        orderColumn = parameters[ProductCustomerVendorFilter.OrderColumn]?.value?.let {
            // valueOf needs the stored string to be an exact ProductCustomerVendorOrderColumn
            // name; a null value falls back to NAME_ASC.
            ProductCustomerVendorOrderColumn.valueOf(it)
        } ?: ProductCustomerVendorOrderColumn.NAME_ASC,
        productId = productId,
        projectId = detailFilters.projectId,
        unitType = when (detailFilters.inventoryUnit) {
            // The main inventory unit maps to the MAIN invoice unit type and the sub unit to SUB.
            // Since this when has no else branch, a new ProductInventoryUnit constant stops it
            // from compiling until a branch is added.
            ProductInventoryUnit.MAIN -> InvoiceUnitType.MAIN
            ProductInventoryUnit.SUB -> InvoiceUnitType.SUB
        },
        date = detailFilters.startDate,
        secondDate = detailFilters.endDate,
        dateFilterType = FilterType.BETWEEN,
        accountingCode = filters.getFilterValue<Long>(ProductCustomerVendorFilter.AccountingCode),
        secondAccountingCode = filters.getFilterSecondValue<Long>(ProductCustomerVendorFilter.AccountingCode),
        accountingCodeFilterType = filters.getFilterType(ProductCustomerVendorFilter.AccountingCode),
        name = filters.getFilterValue<String>(ProductCustomerVendorFilter.Name),
        nameFilterType = filters.getFilterType(ProductCustomerVendorFilter.Name),
        purchaseAmount = filters.getFilterValue<Decimal>(ProductCustomerVendorFilter.PurchaseAmount)?.toDecimal(),
        secondPurchaseAmount = filters.getFilterSecondValue<Decimal>(ProductCustomerVendorFilter.PurchaseAmount)?.toDecimal(),
        purchaseAmountFilterType = filters.getFilterType(ProductCustomerVendorFilter.PurchaseAmount),
        saleAmount = filters.getFilterValue<Decimal>(ProductCustomerVendorFilter.SaleAmount)?.toDecimal(),
        secondSaleAmount = filters.getFilterSecondValue<Decimal>(ProductCustomerVendorFilter.SaleAmount)?.toDecimal(),
        saleAmountFilterType = filters.getFilterType(ProductCustomerVendorFilter.SaleAmount),
        purchaseTotal = filters.getFilterValue<Decimal>(ProductCustomerVendorFilter.PurchaseTotal)?.toDecimal(),
        secondPurchaseTotal = filters.getFilterSecondValue<Decimal>(ProductCustomerVendorFilter.PurchaseTotal)?.toDecimal(),
        purchaseTotalFilterType = filters.getFilterType(ProductCustomerVendorFilter.PurchaseTotal),
        saleTotal = filters.getFilterValue<Decimal>(ProductCustomerVendorFilter.SaleTotal)?.toDecimal(),
        secondSaleTotal = filters.getFilterSecondValue<Decimal>(ProductCustomerVendorFilter.SaleTotal)?.toDecimal(),
        saleTotalFilterType = filters.getFilterType(ProductCustomerVendorFilter.SaleTotal),
    )
}

/**
 * Builds the transaction list request for one product from the table filters and the detail
 * filters. Dates always come from the detail range with BETWEEN, while each column filter brings
 * its own operator.
 */
fun MutableMap<ProductTransactionFilter, FilterMutableItem>.getProductTransactionRequest(
    productId: Long?, detailFilters: ProductDetailFilterState
): ProductTransactionListRequest {
    // Reading the MutableStates here is what ties productTransactionDataPaging to filter edits.
    val parameters = mapValues {
        FilterItem(
            filterType = it.value.filterType.value,
            value = it.value.value.value,
            secondValue = it.value.secondValue.value
        )
    }
    // String-keyed copy used by the getFilter helpers below.
    val filters = parameters.mapKeys { it.key.toString() }.toMutableMap()

    // Null falls back to DATE_DESC, the same default the filter map starts with; a non-null value
    // must match a ProductTransactionOrderColumn name exactly, or valueOf throws.
    val orderMapColumn =
        parameters[ProductTransactionFilter.OrderColumn]?.value?.let { ProductTransactionOrderColumn.valueOf(it) }
            ?: ProductTransactionOrderColumn.DATE_DESC
    // The document number is read as Long and the quantity and money columns as Decimal, each with
    // a second value for range filters; description and person send a single text value.
    return ProductTransactionListRequest(
        productId = productId,
        orderColumn = orderMapColumn,
        projectId = detailFilters.projectId,
        unitType = when (detailFilters.inventoryUnit) {
            // Same unit mapping as the other detail builders, so all tabs count in the same unit
            // for a given detail filter.
            ProductInventoryUnit.MAIN -> InvoiceUnitType.MAIN
            ProductInventoryUnit.SUB -> InvoiceUnitType.SUB
        },
        date = detailFilters.startDate,
        secondDate = detailFilters.endDate,
        dateFilterType = FilterType.BETWEEN,

        documentNumber = filters.getFilterValue<Long>(ProductTransactionFilter.DocumentNumber),
        secondDocumentNumber = filters.getFilterSecondValue<Long>(ProductTransactionFilter.DocumentNumber),
        documentNumberFilterType = filters.getFilterType(ProductTransactionFilter.DocumentNumber),

        description = filters.getFilterValue<String>(ProductTransactionFilter.Description),
        descriptionFilterType = filters.getFilterType(ProductTransactionFilter.Description),

        person = filters.getFilterValue<String>(ProductTransactionFilter.Person),
        personFilterType = filters.getFilterType(ProductTransactionFilter.Person),

        input = filters.getFilterValue<Decimal>(ProductTransactionFilter.Input)?.toDecimal(),
        secondInput = filters.getFilterSecondValue<Decimal>(ProductTransactionFilter.Input)?.toDecimal(),
        inputFilterType = filters.getFilterType(ProductTransactionFilter.Input),

        output = filters.getFilterValue<Decimal>(ProductTransactionFilter.Output)?.toDecimal(),
        secondOutput = filters.getFilterSecondValue<Decimal>(ProductTransactionFilter.Output)?.toDecimal(),
        outputFilterType = filters.getFilterType(ProductTransactionFilter.Output),

        balance = filters.getFilterValue<Decimal>(ProductTransactionFilter.Balance)?.toDecimal(),
        secondBalance = filters.getFilterSecondValue<Decimal>(ProductTransactionFilter.Balance)?.toDecimal(),
        balanceFilterType = filters.getFilterType(ProductTransactionFilter.Balance),

        amount = filters.getFilterValue<Decimal>(ProductTransactionFilter.Amount)?.toDecimal(),
        secondAmount = filters.getFilterSecondValue<Decimal>(ProductTransactionFilter.Amount)?.toDecimal(),
        amountFilterType = filters.getFilterType(ProductTransactionFilter.Amount),

        unitPrice = filters.getFilterValue<Decimal>(ProductTransactionFilter.UnitPrice)?.toDecimal(),
        secondUnitPrice = filters.getFilterSecondValue<Decimal>(ProductTransactionFilter.UnitPrice)?.toDecimal(),
        unitPriceFilterType = filters.getFilterType(ProductTransactionFilter.UnitPrice),
    )
}

// Builds the draft list request of a product from the table filters and the detail filters.
internal fun Map<ProductDraftFilter, FilterMutableItem>.getProductDraftRequest(
    productId: Long?,
    detailFilters: ProductDetailFilterState,
): ProductDraftListRequest {
    // Builds the string-keyed map in one chain, so the order column below is looked up by its
    // toString key instead of the enum.
    val filters = mapValues {
        FilterItem(it.value.filterType.value, it.value.value.value, it.value.secondValue.value)
    }.mapKeys { it.key.toString() }.toMutableMap()
    // Null falls back to DATE_DESC; a non-null value must be an exact ProductDraftOrderColumn
    // name, or valueOf throws.
    val orderColumn = filters[ProductDraftFilter.OrderColumn.toString()]?.value
        ?.let { ProductDraftOrderColumn.valueOf(it) }
        ?: ProductDraftOrderColumn.DATE_DESC
    // Description and person send one value, while input, output and amount also send a second
    // value and a filter type for ranges.
    return ProductDraftListRequest(
        productId = productId,
        orderColumn = orderColumn,
        projectId = detailFilters.projectId,
        unitType = when (detailFilters.inventoryUnit) {
            // Inventory unit is translated to the invoice unit type the draft request expects.
            ProductInventoryUnit.MAIN -> InvoiceUnitType.MAIN
            ProductInventoryUnit.SUB -> InvoiceUnitType.SUB
        },
        date = detailFilters.startDate,
        secondDate = detailFilters.endDate,
        dateFilterType = FilterType.BETWEEN,
        description = filters.getFilterValue<String>(ProductDraftFilter.Description),
        descriptionFilterType = filters.getFilterType(ProductDraftFilter.Description),
        person = filters.getFilterValue<String>(ProductDraftFilter.Person),
        personFilterType = filters.getFilterType(ProductDraftFilter.Person),
        input = filters.getFilterValue<Decimal>(ProductDraftFilter.Input)?.toDecimal(),
        secondInput = filters.getFilterSecondValue<Decimal>(ProductDraftFilter.Input)?.toDecimal(),
        inputFilterType = filters.getFilterType(ProductDraftFilter.Input),
        output = filters.getFilterValue<Decimal>(ProductDraftFilter.Output)?.toDecimal(),
        secondOutput = filters.getFilterSecondValue<Decimal>(ProductDraftFilter.Output)?.toDecimal(),
        outputFilterType = filters.getFilterType(ProductDraftFilter.Output),
        amount = filters.getFilterValue<Decimal>(ProductDraftFilter.Amount)?.toDecimal(),
        secondAmount = filters.getFilterSecondValue<Decimal>(ProductDraftFilter.Amount)?.toDecimal(),
        amountFilterType = filters.getFilterType(ProductDraftFilter.Amount),
    )
}

// Builds the product-other list request from the table filters and the detail filters.
// Each filter's value and second value is parsed into the type the request expects.
internal fun Map<ProductOtherFilter, FilterMutableItem>.getProductOtherRequest(
    productId: Long?,
    detailFilters: ProductDetailFilterState,
    accountId: Long?,
): ProductOtherListRequest {
    // Same string-keyed map as the other builders, but the values below are read from it directly
    // instead of through getFilterValue.
    val filters = this.mapValues {
        FilterItem(
            it.value.filterType.value,
            it.value.value.value,
            it.value.secondValue.value
        )
    }.mapKeys { it.key.toString() }.toMutableMap()

    // Null falls back to DATE_DESC; a non-null value must be an exact ProductOtherOrderColumn
    // name, or valueOf throws.
    val orderColumn = filters[ProductOtherFilter.OrderColumn.toString()]?.value
        ?.let { ProductOtherOrderColumn.valueOf(it) }
        ?: ProductOtherOrderColumn.DATE_DESC
    
    // Detail filters
    val projectId = detailFilters.projectId

    // The MAIN and SUB inventory units map one to one onto the invoice unit types.
    val unitType = when (detailFilters.inventoryUnit) {
        ProductInventoryUnit.MAIN -> InvoiceUnitType.MAIN
        ProductInventoryUnit.SUB -> InvoiceUnitType.SUB
    }
    // startDate and endDate become the two bounds of the BETWEEN date filter set just below.
    val startDate = detailFilters.startDate
    val endDate = detailFilters.endDate
    val dateFilterType = FilterType.BETWEEN

    // Descriptions
    val description = filters[ProductOtherFilter.Description.toString()]?.value
    // Description is sent as its raw string together with its filter type.
    val descriptionFilterType = filters.getFilterType(ProductOtherFilter.Description)
    
    // Debtor
    val debtor = filters[ProductOtherFilter.Debtor.toString()]?.value?.toDecimalOrNull()?.toDecimal()
    // Both debtor bounds are parsed from text with toDecimalOrNull; a missing entry, or a value
    // that call turns into null, leaves that bound null.
    val debtorSecond = filters[ProductOtherFilter.Debtor.toString()]?.secondValue?.toDecimalOrNull()?.toDecimal()
    val debtorFilterType = filters.getFilterType(ProductOtherFilter.Debtor)
    
    // Creditor
    val creditor = filters[ProductOtherFilter.Creditor.toString()]?.value?.toDecimalOrNull()?.toDecimal()
    // Creditor bounds follow the same parse rule as the debtor ones.
    val creditorSecond = filters[ProductOtherFilter.Creditor.toString()]?.secondValue?.toDecimalOrNull()?.toDecimal()
    val creditorFilterType = filters.getFilterType(ProductOtherFilter.Creditor)
    
    // Balance
    val balance = filters[ProductOtherFilter.Balance.toString()]?.value?.toDecimalOrNull()?.toDecimal()
    // Balance bounds follow the same parse rule, so a value the parser rejects drops that bound
    // instead of failing the request.
    val balanceSecond = filters[ProductOtherFilter.Balance.toString()]?.secondValue?.toDecimalOrNull()?.toDecimal()
    val balanceFilterType = filters.getFilterType(ProductOtherFilter.Balance)
    
    // Diagnosis
    val diagnosis = filters[ProductOtherFilter.Diagnosis.toString()]?.value
    // Diagnosis, like description, is sent as its raw string without parsing.
    val diagnosisFilterType = filters.getFilterType(ProductOtherFilter.Diagnosis)
    
    // Amount
    val amount = filters[ProductOtherFilter.Amount.toString()]?.value?.toDecimalOrNull()?.toDecimal()
    // Amount bounds are parsed the same way as the other numeric columns of this tab.
    val amountSecond = filters[ProductOtherFilter.Amount.toString()]?.secondValue?.toDecimalOrNull()?.toDecimal()
    val amountFilterType = filters.getFilterType(ProductOtherFilter.Amount)

    // The account id comes from the caller, which passes selectedProductOtherAccountId, and
    // travels next to the product id; everything else is taken from the values built above.
    return ProductOtherListRequest(
        productId = productId,
        accountId = accountId,
        orderColumn = orderColumn,
        projectId = projectId,
        unitType = unitType,
        date = startDate,
        secondDate = endDate,
        dateFilterType = dateFilterType,
        description = description,
        descriptionFilterType = descriptionFilterType,
        debtor = debtor,
        secondDebtor = debtorSecond,
        debtorFilterType = debtorFilterType,
        creditor = creditor,
        secondCreditor = creditorSecond,
        creditorFilterType = creditorFilterType,
        balance = balance,
        secondBalance = balanceSecond,
        balanceFilterType = balanceFilterType,
        diagnosis = diagnosis,
        diagnosisFilterType = diagnosisFilterType,
        amount = amount,
        secondAmount = amountSecond,
        amountFilterType = amountFilterType,
    )
}
