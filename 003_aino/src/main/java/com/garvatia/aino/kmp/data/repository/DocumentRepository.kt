/*
 * Declares the document operations the data layer exposes, all as Flows. Lists of documents and of
 * a document's transactions come as PagingData streams. Single lookups, file outputs and changes
 * come wrapped in State, so callers can tell loading, success and error apart.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.PagingData
import com.garvatia.aino.data.model.DocumentItemResponse
import com.garvatia.aino.data.model.DocumentListPrintRequest
import com.garvatia.aino.data.model.DocumentListRequest
import com.garvatia.aino.data.model.DocumentLockRequest
import com.garvatia.aino.data.model.DocumentMultiIdRequest
import com.garvatia.aino.data.model.DocumentTransactionListRequest
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.OperationDocumentRequest
import com.garvatia.aino.data.model.PrintAccountingDocumentRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.TransactionItemResponse
import kotlinx.coroutines.flow.Flow

interface DocumentRepository {
    fun getDocumentData(documentListRequest: DocumentListRequest): Flow<PagingData<DocumentItemResponse>>
    fun getDocumentViewDetail(documentId: Long): Flow<State<DocumentItemResponse>>
    fun getDocumentTransactionData(documentTransactionListRequest: DocumentTransactionListRequest): Flow<PagingData<TransactionItemResponse>>
    /**
     * Print, accounting print and Excel export each return a FileResult in State, and list print
     * and export share DocumentListPrintRequest.
     */
    fun documentListPrint(documentListPrintRequest: DocumentListPrintRequest): Flow<State<FileResult>>
    fun printAccountingDocuments(request: PrintAccountingDocumentRequest): Flow<State<FileResult>>
    fun documentListExportExcel(documentListPrintRequest: DocumentListPrintRequest): Flow<State<FileResult>>
    /**
     * Delete takes a DocumentMultiIdRequest, and both delete and lock change report a String
     * result rather than an id.
     */
    fun deleteDocument(documentMultiIdRequest: DocumentMultiIdRequest): Flow<State<String>>
    fun changeDocumentLock(documentMultiIdBooleanRequest: DocumentLockRequest): Flow<State<String>>
    fun addDocument(operationDocumentRequest: OperationDocumentRequest): Flow<State<IdResponse>>
    /**
     * Add and edit share OperationDocumentRequest and both answer with an IdResponse.
     */
    fun editDocument(operationDocumentRequest: OperationDocumentRequest): Flow<State<IdResponse>>
    /**
     * Both lookups by id return the editable OperationDocumentRequest shape, while
     * getDocumentViewDetail returns DocumentItemResponse.
     */
    fun getDocumentDetail(documentId: Long): Flow<State<OperationDocumentRequest>>
    fun getDocumentOperationData(documentId: Long): Flow<State<OperationDocumentRequest>>
}
