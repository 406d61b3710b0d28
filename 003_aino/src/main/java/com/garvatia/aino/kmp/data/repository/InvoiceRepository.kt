/*
 * Declares the invoice data operations as flows. List screens get Paging streams of items, while
 * lookups, saves, file outputs and bulk changes each return a State flow that carries either the
 * result or its failure. Some request types are shared between methods, so one filter object can
 * feed more than one operation, such as a printed list and its spreadsheet export.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.PagingData
import com.garvatia.aino.data.model.AddInvoiceRequest
import com.garvatia.aino.data.model.ContactProductInvoiceItemResponse
import com.garvatia.aino.data.model.ContactProductInvoiceListRequest
import com.garvatia.aino.data.model.EditInvoiceRequest
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.InvoiceDetailResponse
import com.garvatia.aino.data.model.InvoiceIdRequest
import com.garvatia.aino.data.model.InvoiceItemResponse
import com.garvatia.aino.data.model.InvoiceListPrintRequest
import com.garvatia.aino.data.model.InvoiceListRequest
import com.garvatia.aino.data.model.InvoiceMultiIdBooleanRequest
import com.garvatia.aino.data.model.InvoiceMultiIdRequest
import com.garvatia.aino.data.model.InvoiceOperationDataResponse
import com.garvatia.aino.data.model.InvoiceProductItemResponse
import com.garvatia.aino.data.model.InvoiceProductListDataResponse
import com.garvatia.aino.data.model.InvoiceProductListRequest
import com.garvatia.aino.data.model.InvoiceTransactionSummaryResponse
import com.garvatia.aino.data.model.PreferenceListResponse
import com.garvatia.aino.data.model.PrintInvoiceAddressLabelRequest
import com.garvatia.aino.data.model.PrintInvoiceRequest
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.Flow

interface InvoiceRepository {
    /**
     * Paged stream for the main invoice list, filtered by the given request. Items arrive page by
     * page rather than inside a single State.
     */
    fun getInvoiceData(
        invoiceListRequest: InvoiceListRequest
    ): Flow<PagingData<InvoiceItemResponse>>

    fun getContactProductInvoiceList(
        request: ContactProductInvoiceListRequest
    ): Flow<PagingData<ContactProductInvoiceItemResponse>>

    fun getInvoiceDetail(request: InvoiceIdRequest): Flow<State<InvoiceDetailResponse>>

    fun getInvoiceOperationData(request: InvoiceIdRequest): Flow<State<InvoiceOperationDataResponse>>

    fun getInvoiceOperationPreferences(): Flow<State<PreferenceListResponse>>

    /**
     * Takes the same request type as getInvoiceProductListForOperation, but returns pages instead
     * of one complete State result.
     */
    fun getInvoiceProductList(
        request: InvoiceProductListRequest
    ): Flow<PagingData<InvoiceProductItemResponse>>

    /**
     * Delivers the whole product list in one State emission rather than as a paged stream.
     */
    fun getInvoiceProductListForOperation(
        request: InvoiceProductListRequest
    ): Flow<State<InvoiceProductListDataResponse>>

    fun getInvoiceTransactionSummary(
        request: InvoiceIdRequest
    ): Flow<State<InvoiceTransactionSummaryResponse>>

    /**
     * Add and edit both answer with an IdResponse rather than the full invoice detail.
     */
    fun addInvoice(request: AddInvoiceRequest): Flow<State<IdResponse>>

    fun editInvoice(request: EditInvoiceRequest): Flow<State<IdResponse>>

    // File operations
    fun invoiceListPrint(invoiceListPrintRequest: InvoiceListPrintRequest): Flow<State<FileResult>>

    /**
     * Each file operation wraps its FileResult in State, so a failed print arrives as an error
     * emission.
     */
    fun printInvoices(request: PrintInvoiceRequest): Flow<State<FileResult>>

    fun printInvoiceAddressLabels(request: PrintInvoiceAddressLabelRequest): Flow<State<FileResult>>

    /**
     * Uses the same request type as invoiceListPrint, so one list filter can drive both the
     * printed output and the spreadsheet export.
     */
    fun invoiceListExportExcel(
        invoiceListPrintRequest: InvoiceListPrintRequest
    ): Flow<State<FileResult>>

    /**
     * Deletion and the two flag changes below each accept several invoice ids in one call and
     * answer with a String rather than an IdResponse.
     */
    fun deleteInvoice(invoiceMultiIdRequest: InvoiceMultiIdRequest): Flow<State<String>>

    fun changeInvoiceCheckout(
        invoiceMultiIdBooleanRequest: InvoiceMultiIdBooleanRequest
    ): Flow<State<String>>

    fun changeInvoiceReturn(
        invoiceMultiIdBooleanRequest: InvoiceMultiIdBooleanRequest
    ): Flow<State<String>>
}
