/*
 * Declares the data contract for products. The product, transaction, customer-vendor, draft and
 * other lists come back as a Flow of PagingData, while lookups, print and Excel files, create,
 * edit, delete, pin and visibility changes come back as a Flow of State. The interface holds no
 * state and sets no call order, so any ordering comes from whatever implements it. Four of the
 * paged lists also take an onSummary callback that receives Decimal values apart from the page
 * stream.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.PagingData

import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.ProductBulkPriceUpdateRequest
import com.garvatia.aino.data.model.ProductCustomerVendorItemResponse
import com.garvatia.aino.data.model.ProductCustomerVendorListPrintRequest
import com.garvatia.aino.data.model.ProductCustomerVendorListRequest
import com.garvatia.aino.data.model.ProductDraftItemResponse
import com.garvatia.aino.data.model.ProductDraftListPrintRequest
import com.garvatia.aino.data.model.ProductDraftListRequest
import com.garvatia.aino.data.model.ProductIdRequest
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.data.model.ProductListPrintRequest
import com.garvatia.aino.data.model.ProductListRequest
import com.garvatia.aino.data.model.ProductMultiIdRequest
import com.garvatia.aino.data.model.ProductOperationDataResponse
import com.garvatia.aino.data.model.ProductOperationRequest
import com.garvatia.aino.data.model.ProductOtherAccountItemResponse
import com.garvatia.aino.data.model.ProductOtherAccountListRequest
import com.garvatia.aino.data.model.ProductOtherItemResponse
import com.garvatia.aino.data.model.ProductOtherListPrintRequest
import com.garvatia.aino.data.model.ProductOtherListRequest
import com.garvatia.aino.data.model.ProductPriceListDataResponse
import com.garvatia.aino.data.model.ProductTransactionItemResponse
import com.garvatia.aino.data.model.ProductTransactionListPrintRequest
import com.garvatia.aino.data.model.ProductTransactionListRequest
import com.garvatia.aino.data.model.ProductType
import com.garvatia.aino.data.model.ProductUnitListResponse
import com.garvatia.aino.data.model.ProductViewExportExcelRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.model.ProductOperationPayload

import io.github.kormium.decimal.Decimal

import kotlinx.coroutines.flow.Flow

interface ProductRepository {
    fun getProductData(productListRequest: ProductListRequest): Flow<PagingData<ProductItemResponse>>
    /**
     * The null default for productType lives only here: in Kotlin an overriding implementation
     * cannot declare its own default, so callers that omit the argument always get null.
     */
    fun findProductByBarcode(barcode: String, productType: ProductType? = null): Flow<State<ProductItemResponse>>
    fun productListPrint(productListPrintRequest: ProductListPrintRequest): Flow<State<FileResult>>
    /**
     * Excel export of the main list takes the same print request type as productListPrint, so one
     * request object can drive both outputs.
     */
    fun productListExportExcel(productListPrintRequest: ProductListPrintRequest): Flow<State<FileResult>>
    fun productTransactionListPrint(request: ProductTransactionListPrintRequest): Flow<State<FileResult>>
    /**
     * Unlike productListExportExcel, each of the transaction, customer-vendor, draft and other
     * exports takes the plain list request, while its print method takes the matching print
     * request type.
     */
    fun productTransactionListExportExcel(request: ProductTransactionListRequest): Flow<State<FileResult>>
    fun productCustomerVendorListPrint(request: ProductCustomerVendorListPrintRequest): Flow<State<FileResult>>
    fun productCustomerVendorListExportExcel(request: ProductCustomerVendorListRequest): Flow<State<FileResult>>
    fun productDraftListPrint(request: ProductDraftListPrintRequest): Flow<State<FileResult>>
    fun productDraftListExportExcel(request: ProductDraftListRequest): Flow<State<FileResult>>
    fun productOtherListPrint(request: ProductOtherListPrintRequest): Flow<State<FileResult>>
    fun productOtherListExportExcel(request: ProductOtherListRequest): Flow<State<FileResult>>
    /**
     * filePrefix is the only caller-supplied naming input among the file methods, and it is passed
     * apart from the request object.
     */
    fun productViewExportExcel(request: ProductViewExportExcelRequest, filePrefix: String): Flow<State<FileResult>>
    fun deleteProduct(productMultiIdRequest: ProductMultiIdRequest): Flow<State<String>>
    /**
     * Add and edit share one payload type and both answer with an IdResponse.
     */
    fun addProduct(payload: ProductOperationPayload): Flow<State<IdResponse>>
    fun editProduct(payload: ProductOperationPayload): Flow<State<IdResponse>>
    /**
     * The detail result has the same type used as an operation request, not the payload type that
     * addProduct and editProduct take.
     */
    fun getProductDetail(request: ProductIdRequest): Flow<State<ProductOperationRequest>>
    fun getProductOperationData(request: ProductIdRequest): Flow<State<ProductOperationDataResponse>>
    /**
     * The two Decimal values arrive through the callback, not inside PagingData, and the signature
     * promises nothing about when or how often onSummary runs.
     */
    fun getProductTransactionList(request: ProductTransactionListRequest, onSummary: (Decimal, Decimal) -> Unit): Flow<PagingData<ProductTransactionItemResponse>>
    /**
     * This is the only summary callback with four Decimal values; the other paged lists with
     * summaries pass two.
     */
    fun getProductCustomerVendorList(
        request: ProductCustomerVendorListRequest,
        onSummary: (Decimal, Decimal, Decimal, Decimal) -> Unit,
    ): Flow<PagingData<ProductCustomerVendorItemResponse>>
    fun getProductDraftList(request: ProductDraftListRequest, onSummary: (Decimal, Decimal) -> Unit): Flow<PagingData<ProductDraftItemResponse>>
    /**
     * Unlike the other lists, this one is not paged and arrives as a whole List inside a single
     * State.
     */
    fun getProductOtherAccountList(request: ProductOtherAccountListRequest): Flow<State<List<ProductOtherAccountItemResponse>>>
    fun getProductOtherList(request: ProductOtherListRequest, onSummary: (Decimal, Decimal) -> Unit): Flow<PagingData<ProductOtherItemResponse>>
    fun getProductItem(productId: Long): Flow<State<ProductItemResponse>>
    fun getProductUnits(): Flow<State<ProductUnitListResponse>>
    fun getProductPriceList(): Flow<State<ProductPriceListDataResponse>>
    /**
     * Write operations that return State of Unit report only success or failure, with no data.
     */
    fun updateProductPrices(request: ProductBulkPriceUpdateRequest): Flow<State<Unit>>
    fun pinProduct(request: ProductIdRequest): Flow<State<Unit>>
    fun unpinProduct(request: ProductIdRequest): Flow<State<Unit>>
    /**
     * Show and hide act on several products at once through ProductMultiIdRequest, while pin and
     * unpin take a single ProductIdRequest.
     */
    fun showProducts(request: ProductMultiIdRequest): Flow<State<Unit>>
    fun hideProducts(request: ProductMultiIdRequest): Flow<State<Unit>>
}
