/*
 * Turns document-related calls on BusinessApiService into flows for the UI layer, always for the
 * one business and financial year given at construction. List screens get Paging 3 flows, and
 * Pager builds their paging sources on demand. Every other operation is a cold flow that emits
 * State.Loading and then one outcome. These single-shot flows share one way of turning a response
 * into a State: HTTP 200 becomes Success or a saved file, 404 becomes Empty for the three detail
 * lookups, other statuses are decoded as ErrorResponse where possible, and thrown exceptions
 * become network, invalid-data or unknown errors. Each request runs on the DIO dispatcher through
 * flowOn, and coroutine cancellation is rethrown rather than reported as an error.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.DocumentIdRequest
import com.garvatia.aino.data.model.DocumentItemResponse
import com.garvatia.aino.data.model.DocumentListPrintRequest
import com.garvatia.aino.data.model.DocumentListRequest
import com.garvatia.aino.data.model.DocumentLockRequest
import com.garvatia.aino.data.model.DocumentMultiIdRequest
import com.garvatia.aino.data.model.DocumentTransactionListRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.OperationDocumentRequest
import com.garvatia.aino.data.model.PrintAccountingDocumentRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.TransactionItemResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.DocumentPagingSource
import com.garvatia.aino.data.paging.DocumentTransactionPagingSource
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.kmp.extentions.saveFile
import com.garvatia.aino.platform.DIO
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * businessId and financialYearId are passed as the first two arguments to every BusinessApiService
 * call and paging source in this class. One instance therefore only ever deals with that business
 * and year, and a different year needs a new instance.
 */
class DocumentRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : DocumentRepository {
    /**
     * The documentListRequest is captured once by the factory lambda. A new filter therefore needs
     * a new call to this method and a new flow, not a change to the old one.
     */
    override fun getDocumentData(documentListRequest: DocumentListRequest): Flow<PagingData<DocumentItemResponse>> {
        return Pager(
            config = serverPagingConfig(),
            pagingSourceFactory = {
                DocumentPagingSource(businessApiService,businessId, financialYearId, documentListRequest)
            }
        ).flow
    }

    /**
     * Loads a single document for viewing. A 404 is treated as nothing to show (State.Empty)
     * rather than as an error, unlike the add, edit, delete, lock, print and export calls.
     */
    override fun getDocumentViewDetail(documentId: Long): Flow<State<DocumentItemResponse>> {
        // The flow is cold: nothing is sent until a collector starts, and each new collection
        // sends the request again and emits Loading first.
        return flow {
            // Loading goes out before the request starts, so it is always the first value a
            // collector sees.
            emit(State.Loading)
            // The whole try/catch is an expression whose value is the one State emitted below.
            // Every branch either yields a State<DocumentItemResponse> or rethrows cancellation;
            // none returns early.
            val requestResult: State<DocumentItemResponse> = try {
                val response: HttpResponse = businessApiService.getDocumentViewDetail(businessId, financialYearId, DocumentIdRequest(documentId))
                // isSuccess() is true only for the 2xx range, so 404 is let in explicitly to reach
                // the Empty branch. Any other 4xx or 5xx, for example 403 or 500, goes to the
                // error-body path in the else block.
                if (response.status.isSuccess() || response.status == HttpStatusCode.NotFound) {
                    when (response.status) {
                        // Only an exact 200 is decoded. A 201 or 204 also passes isSuccess() but
                        // falls to the else branch below and is reported as unknownError.
                        HttpStatusCode.OK -> {
                            // If body() cannot convert the response to DocumentItemResponse, the
                            // exception leaves this branch. A NoTransformationFoundException
                            // becomes ReceivedDataNotValid in the outer catch, an IOException
                            // becomes NetworkConnectionFiled, and any other decoding failure
                            // becomes unknownError.
                            val data = response.body<DocumentItemResponse>()
                            State.Success(data, response.status)
                        }
                        HttpStatusCode.NotFound -> {
                            State.Empty
                        }
                        else -> {
                            // This branch is reached for 2xx codes other than 200, such as 204.
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } else {
                    // This inner try isolates failures while the error body is read. Anything
                    // thrown here, even an IOException, becomes unknownError and never reaches the
                    // outer network and invalid-data mapping.
                    try {
                        println("response: $response")
                        // A response with no Content-Type header makes contentType() return null,
                        // so its body is not decoded at all. For example, a bare 500 with no
                        // content type yields unknownError directly, without any parse attempt.
                        if (response.contentType() == null){
                            State.Error(unknownError.toThrowable())
                        } else {
                            // The server's error payload goes through toThrowable, so the
                            // collector gets the server's own status instead of a generic one. If
                            // the body has a content type but not the ErrorResponse shape, the
                            // thrown exception is caught just below.
                            val error = response.body<ErrorResponse>()
                            State.Error(error.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        // This CancellationException is the JVM class that coroutine cancellation
                        // uses. Rethrowing it lets the flow stop when its collector is cancelled,
                        // instead of producing an Error state.
                        if (ex is CancellationException) {
                            throw ex
                        } else {
                            println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            } catch (ex: Throwable) {
                // The same cancellation rule applies here: catching Throwable would otherwise also
                // swallow the cancellation of the request itself.
                if (ex is CancellationException) {
                    throw ex
                } else {
                    println("ex2: $ex")
                    // Only two exception types get their own status: IOException becomes
                    // NetworkConnectionFiled and NoTransformationFoundException becomes
                    // ReceivedDataNotValid. Every other Throwable becomes unknownError.
                    if (ex is IOException) {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    } else if (ex is NoTransformationFoundException) {
                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            // emit sits outside the try, so an exception thrown by the downstream collector is not
            // caught and turned into an Error state. The flowOn(DIO) after the builder moves the
            // request and this emit onto DIO, while collectors still receive values in their own
            // context.
            emit(requestResult)
        }.flowOn(DIO)
    }

    /**
     * Same paging setup as getDocumentData, but for transaction rows.
     * DocumentTransactionPagingSource gets the same business and year ids plus the captured
     * request, and a new source is built for each Pager generation.
     */
    override fun getDocumentTransactionData(documentTransactionListRequest: DocumentTransactionListRequest): Flow<PagingData<TransactionItemResponse>> {
        return Pager(
            config = serverPagingConfig(),
            pagingSourceFactory = {
                DocumentTransactionPagingSource(businessApiService,businessId, financialYearId, documentTransactionListRequest)
            }
        ).flow
    }

    /**
     * Asks for a printable list and hands the response to saveFile instead of decoding it. Only
     * HTTP 200 leads to a save, so any other 2xx, such as 204, is reported as unknownError and
     * saveFile is never called.
     */
    override fun documentListPrint(documentListPrintRequest: DocumentListPrintRequest): Flow<State<FileResult>> {
        return flow {
            emit(State.Loading)
            val requestResult: State<FileResult> = try {
                // Unlike the detail lookups, 404 gets no special case here: it takes the
                // error-body path like any other non-2xx status.
                val response: HttpResponse = businessApiService.getDocumentPrintData(businessId, financialYearId, documentListPrintRequest)
                if (response.status.isSuccess()) {
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            // saveFile builds the State<FileResult> itself, and its result is
                            // emitted as is. If saveFile throws, the outer catch maps the
                            // exception like any request failure, so an IOException from it would
                            // be reported as NetworkConnectionFiled.
                            response.saveFile("document", "pdf", "documents")
                        }
                        else -> {
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() == null){
                            State.Error(unknownError.toThrowable())
                        } else {
                            val error = response.body<ErrorResponse>()
                            State.Error(error.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) {
                            throw ex
                        } else {
                            println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            } catch (ex: Throwable) {
                if (ex is CancellationException) {
                    throw ex
                } else {
                    println("ex2: $ex")
                    if (ex is IOException) {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    } else if (ex is NoTransformationFoundException) {
                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            emit(requestResult)
        }.flowOn(DIO)
    }

    /**
     * Follows the same sequence as documentListPrint (Loading, one request, save on 200, mapped
     * error otherwise), but calls getPrintAccountingDocumentsData with a
     * PrintAccountingDocumentRequest.
     */
    override fun printAccountingDocuments(request: PrintAccountingDocumentRequest): Flow<State<FileResult>> {
        return flow {
            emit(State.Loading)
            val requestResult: State<FileResult> = try {
                val response: HttpResponse = businessApiService.getPrintAccountingDocumentsData(businessId, financialYearId, request)
                if (response.status.isSuccess()) {
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            // Only the first string argument differs from documentListPrint's save
                            // call; the second and third arguments are the same.
                            response.saveFile("accounting_document", "pdf", "documents")
                        }
                        else -> {
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() == null){
                            State.Error(unknownError.toThrowable())
                        } else {
                            val error = response.body<ErrorResponse>()
                            State.Error(error.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) {
                            throw ex
                        } else {
                            println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            } catch (ex: Throwable) {
                if (ex is CancellationException) {
                    throw ex
                } else {
                    println("ex2: $ex")
                    if (ex is IOException) {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    } else if (ex is NoTransformationFoundException) {
                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            emit(requestResult)
        }.flowOn(DIO)
    }

    /**
     * Differs from documentListPrint only in the API call and in passing "xlsx" to saveFile. It
     * takes the same DocumentListPrintRequest type, so one request object can drive both print and
     * export.
     */
    override fun documentListExportExcel(documentListPrintRequest: DocumentListPrintRequest): Flow<State<FileResult>> {
        return flow {
            emit(State.Loading)
            val requestResult: State<FileResult> = try {
                val response: HttpResponse = businessApiService.getDocumentExportExcelData(businessId, financialYearId, documentListPrintRequest)
                if (response.status.isSuccess()) {
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            // A 200 always reaches saveFile, even with an empty body; what comes
                            // back in that case is decided by saveFile, not here.
                            response.saveFile("document", "xlsx", "documents")
                        }
                        else -> {
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() == null){
                            State.Error(unknownError.toThrowable())
                        } else {
                            val error = response.body<ErrorResponse>()
                            State.Error(error.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) {
                            throw ex
                        } else {
                            println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            } catch (ex: Throwable) {
                if (ex is CancellationException) {
                    throw ex
                } else {
                    println("ex2: $ex")
                    if (ex is IOException) {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    } else if (ex is NoTransformationFoundException) {
                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            emit(requestResult)
        }.flowOn(DIO)
    }

    /**
     * Deletes the documents named in documentMultiIdRequest with one call. On the 200 path the
     * response body is never read; the status alone decides success.
     */
    override fun deleteDocument(documentMultiIdRequest: DocumentMultiIdRequest): Flow<State<String>> {
        return flow {
            emit(State.Loading)
            val requestResult: State<String> = try {
                val response: HttpResponse = businessApiService.deleteDocument(businessId, financialYearId, documentMultiIdRequest)
                if (response.status.isSuccess()) {
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            State.Success("", response.status)
                        }
                        else -> {
                            // Any 2xx other than 200, for example 204, is reported as unknownError
                            // here.
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() == null){
                            State.Error(unknownError.toThrowable())
                        } else {
                            val error = response.body<ErrorResponse>()
                            State.Error(error.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) {
                            throw ex
                        } else {
                            println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            } catch (ex: Throwable) {
                if (ex is CancellationException) {
                    throw ex
                } else {
                    println("ex2: $ex")
                    if (ex is IOException) {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    } else if (ex is NoTransformationFoundException) {
                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            emit(requestResult)
        }.flowOn(DIO)
    }

    /**
     * Sends a DocumentLockRequest, passed under the parameter name documentMultiIdBooleanRequest.
     * Like deleteDocument, it decides success from a 200 status alone and never reads the success
     * body.
     */
    override fun changeDocumentLock(documentMultiIdBooleanRequest: DocumentLockRequest): Flow<State<String>> {
        return flow {
            emit(State.Loading)
            val requestResult: State<String> = try {
                val response: HttpResponse = businessApiService.changeDocumentLock(businessId, financialYearId, documentMultiIdBooleanRequest)
                if (response.status.isSuccess()) {
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            State.Success("", response.status)
                        }
                        else -> {
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() == null){
                            State.Error(unknownError.toThrowable())
                        } else {
                            val error = response.body<ErrorResponse>()
                            State.Error(error.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) {
                            throw ex
                        } else {
                            println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            } catch (ex: Throwable) {
                if (ex is CancellationException) {
                    throw ex
                } else {
                    println("ex2: $ex")
                    if (ex is IOException) {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    } else if (ex is NoTransformationFoundException) {
                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            emit(requestResult)
        }.flowOn(DIO)
    }

    /**
     * Creates a document from operationDocumentRequest and decodes the 200 body as IdResponse. A
     * 404 is not mapped to Empty here, so it is decoded as an ErrorResponse whenever the response
     * has a content type.
     */
    override fun addDocument(operationDocumentRequest: OperationDocumentRequest): Flow<State<IdResponse>> {
        return flow {
            emit(State.Loading)
            val requestResult: State<IdResponse> = try {
                val response: HttpResponse = businessApiService.addDocument(businessId, financialYearId, operationDocumentRequest)
                if (response.status.isSuccess()) {
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            // A 200 whose body cannot be turned into IdResponse throws from this
                            // branch. The exception skips the inner catch, which only covers the
                            // non-2xx path, and is mapped by the outer catch instead.
                            val data = response.body<IdResponse>()
                            State.Success(data, response.status)
                        }
                        else -> {
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() == null){
                            State.Error(unknownError.toThrowable())
                        } else {
                            val error = response.body<ErrorResponse>()
                            State.Error(error.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) {
                            throw ex
                        } else {
                            println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            } catch (ex: Throwable) {
                if (ex is CancellationException) {
                    throw ex
                } else {
                    println("ex2: $ex")
                    if (ex is IOException) {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    } else if (ex is NoTransformationFoundException) {
                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            emit(requestResult)
        }.flowOn(DIO)
    }

    /**
     * Shares addDocument's request and response types and its status handling, but calls the
     * editDocument endpoint. No separate document id argument is passed, so the target comes only
     * from operationDocumentRequest.
     */
    override fun editDocument(operationDocumentRequest: OperationDocumentRequest): Flow<State<IdResponse>> {
        return flow {
            emit(State.Loading)
            val requestResult: State<IdResponse> = try {
                val response: HttpResponse = businessApiService.editDocument(businessId, financialYearId, operationDocumentRequest)
                if (response.status.isSuccess()) {
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            val data = response.body<IdResponse>()
                            State.Success(data, response.status)
                        }
                        else -> {
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() == null){
                            State.Error(unknownError.toThrowable())
                        } else {
                            val error = response.body<ErrorResponse>()
                            State.Error(error.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) {
                            throw ex
                        } else {
                            println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            } catch (ex: Throwable) {
                if (ex is CancellationException) {
                    throw ex
                } else {
                    println("ex2: $ex")
                    if (ex is IOException) {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    } else if (ex is NoTransformationFoundException) {
                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            emit(requestResult)
        }.flowOn(DIO)
    }

    /**
     * Fetches a document as an OperationDocumentRequest, the same type that addDocument and
     * editDocument send, and maps 404 to State.Empty like getDocumentViewDetail.
     */
    override fun getDocumentDetail(documentId: Long): Flow<State<OperationDocumentRequest>> {
        return flow {
            emit(State.Loading)
            val requestResult: State<OperationDocumentRequest> = try {
                val response: HttpResponse = businessApiService.getDocumentDetail(businessId, financialYearId, DocumentIdRequest(documentId))
                // Because 404 is let in here, the when below has three outcomes: 200 is decoded to
                // Success, 404 becomes Empty, and any other 2xx becomes unknownError.
                if (response.status.isSuccess() || response.status == HttpStatusCode.NotFound) {
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            val data = response.body<OperationDocumentRequest>()
                            State.Success(data, response.status)
                        }
                        HttpStatusCode.NotFound -> {
                            State.Empty
                        }
                        else -> {
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() == null){
                            State.Error(unknownError.toThrowable())
                        } else {
                            val error = response.body<ErrorResponse>()
                            State.Error(error.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) {
                            throw ex
                        } else {
                            println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            } catch (ex: Throwable) {
                if (ex is CancellationException) {
                    throw ex
                } else {
                    println("ex2: $ex")
                    if (ex is IOException) {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    } else if (ex is NoTransformationFoundException) {
                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            emit(requestResult)
        }.flowOn(DIO)
    }

    /**
     * Handled the same way as getDocumentDetail, with 404 as Empty and the body decoded into
     * OperationDocumentRequest, but against the getDocumentOperationData endpoint.
     */
    override fun getDocumentOperationData(documentId: Long): Flow<State<OperationDocumentRequest>> {
        return flow {
            emit(State.Loading)
            val requestResult: State<OperationDocumentRequest> = try {
                // DocumentIdRequest wraps the single id, so all three detail lookups send the same
                // request type.
                val response: HttpResponse = businessApiService.getDocumentOperationData(businessId, financialYearId, DocumentIdRequest(documentId))
                if (response.status.isSuccess() || response.status == HttpStatusCode.NotFound) {
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            val data = response.body<OperationDocumentRequest>()
                            State.Success(data, response.status)
                        }
                        HttpStatusCode.NotFound -> {
                            State.Empty
                        }
                        else -> {
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() == null){
                            State.Error(unknownError.toThrowable())
                        } else {
                            val error = response.body<ErrorResponse>()
                            State.Error(error.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        if (ex is CancellationException) {
                            throw ex
                        } else {
                            println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            } catch (ex: Throwable) {
                if (ex is CancellationException) {
                    throw ex
                } else {
                    println("ex2: $ex")
                    if (ex is IOException) {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    } else if (ex is NoTransformationFoundException) {
                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            // As in the other single-shot methods, a collector normally sees exactly two values:
            // Loading first, then this result.
            emit(requestResult)
        }.flowOn(DIO)
    }
}
