/*
 * Wraps the business API's cash flow endpoints for one fixed business and financial year, exposing
 * each call as a cold flow. List screens get Pager flows whose paging sources receive the same
 * service and ids. Every other method follows one shape: emit Loading, make a single request, sort
 * the HTTP status or thrown exception into a Success or Error State, emit that one result, and run
 * the whole block on DIO. The print and export methods differ only in passing a 200 response to
 * saveFile and emitting the State it returns instead of a decoded body.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.AddPaymentRequest
import com.garvatia.aino.data.model.AddReceiveRequest
import com.garvatia.aino.data.model.CashFlowDetailRequest
import com.garvatia.aino.data.model.CashFlowDetailsDataResponse
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowItemResponse
import com.garvatia.aino.data.model.CashFlowListPrintRequest
import com.garvatia.aino.data.model.CashFlowListRequest
import com.garvatia.aino.data.model.CashFlowTransactionListItem
import com.garvatia.aino.data.model.CashFlowTransactionListRequest
import com.garvatia.aino.data.model.EditPaymentRequest
import com.garvatia.aino.data.model.EditReceiveRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.PrintCashFlowReceiptRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.CashFlowPagingSource
import com.garvatia.aino.data.paging.CashFlowTransactionPagingSource
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.kmp.extentions.saveFile
import com.garvatia.aino.platform.DIO
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Keeps the business id and financial year id fixed for its lifetime and sends both with every
 * request, so another business or year needs a new instance. The class has no mutable fields.
 * Every returned flow is cold, so each collection makes its request again.
 */
class CashFlowRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : CashFlowRepository {

    /**
     * Builds a Pager over CashFlowPagingSource. The direction is not given to the source as a
     * field. It is captured by the fetch lambda, which calls the receive or payment variant of
     * getCashFlowData. The second lambda hands each raw response to readCashFlowList to produce
     * the list items.
     */
    override fun getCashFlowData(
        direction: CashFlowDirection, cashFlowListRequest: CashFlowListRequest
    ): Flow<PagingData<CashFlowItemResponse>> {
        // Paging calls this factory whenever it needs a fresh source, such as on refresh or
        // invalidation, so each new source starts again from the same request and ids captured
        // here.
        return Pager(
            config = serverPagingConfig(),
            pagingSourceFactory = {
                CashFlowPagingSource(
                    businessApiService = businessApiService,
                    businessId = businessId,
                    financialYearId = financialYearId,
                    cashFlowListRequest = cashFlowListRequest,
                    { apiService, business, financialYear, listRequest ->
                        apiService.getCashFlowData(direction, business, financialYear, listRequest)
                    },
                    { response -> readCashFlowList(response) }
                )
            }
        ).flow
    }

    /**
     * Fetches the details of one cash flow record for the ids in the request. Its status and
     * exception handling is the pattern that every non-paged method below repeats.
     */
    override fun getCashFlowDetail(
        request: CashFlowDetailRequest
    ): Flow<State<CashFlowDetailsDataResponse>> {
        return flow {
            // Loading goes out before the request so a collector can show progress at once. Unless
            // the flow is cancelled, the state built below is the second and last emission.
            emit(value = State.Loading)
            val state = try {
                val response = businessApiService
                    .getCashFlowDetailData(businessId, financialYearId, request)
                if (response.status.isSuccess()) {
                    // A 2xx status alone is not enough. For example, a 201 or 204 passes isSuccess
                    // but fails this check and becomes the unknown error, so only a 200 body is
                    // ever decoded.
                    if (response.status == HttpStatusCode.OK) {
                        // body() decodes into CashFlowDetailsDataResponse. If Ktor finds no
                        // conversion for it, NoTransformationFoundException reaches the outer
                        // catch and becomes ReceivedDataNotValid. Other decoding exceptions fall
                        // to the unknown error.
                        State.Success<CashFlowDetailsDataResponse>(response.body(), response.status)
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        // Logs the failed response to standard output only; the result does not
                        // depend on it.
                        println("response: $response")
                        // A response without a content type gives no way to pick a converter. The
                        // error payload is therefore not read, and a generic unknown error is used
                        // instead.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            // The server's error payload is decoded as ErrorResponse, and its
                            // toThrowable() becomes the error. Any failure while decoding it drops
                            // into the inner catch below.
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        // Catching Throwable also catches coroutine cancellation. Rethrowing it
                        // lets cancellation propagate instead of emitting an error state to a
                        // collector that has gone away.
                        if (ex1 is kotlinx.coroutines.CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                // Same cancellation rule as the inner catch: a cancelled request ends the flow
                // rather than being reported as an error.
                if (ex2 is kotlinx.coroutines.CancellationException) throw ex2
                println("ex2: $ex2")
                // Only exceptions from the request call itself or from decoding a 200 body arrive
                // here, because the inner catch absorbs everything except cancellation. An
                // IOException, such as a dropped connection, maps to NetworkConnectionFiled. A
                // missing body conversion maps to ReceivedDataNotValid. Anything else becomes the
                // unknown error.
                when (ex2) {
                    is IOException -> {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    }

                    is NoTransformationFoundException -> {
                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            // Exactly one result state follows Loading. The flowOn(DIO) after this block moves the
            // request, the decoding and both emissions onto DIO, while the collector keeps its own
            // context.
            emit(state)
        }.flowOn(DIO)
    }

    /**
     * Calls the operation-data endpoint instead of the detail endpoint. It returns the same
     * response type, and its status checks, cancellation rule and exception mapping match
     * getCashFlowDetail step for step.
     */
    override fun getCashFlowOperationData(
        request: CashFlowDetailRequest
    ): Flow<State<CashFlowDetailsDataResponse>> {
        return flow {
            emit(value = State.Loading)
            val state = try {
                val response = businessApiService
                    .getCashFlowOperationData(businessId, financialYearId, request)
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        State.Success<CashFlowDetailsDataResponse>(response.body(), response.status)
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        if (ex1 is kotlinx.coroutines.CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                if (ex2 is kotlinx.coroutines.CancellationException) throw ex2
                println("ex2: $ex2")
                when (ex2) {
                    is IOException -> {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    }

                    is NoTransformationFoundException -> {
                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            emit(state)
        }.flowOn(DIO)
    }

    /**
     * Pages through cash flow transactions. Unlike getCashFlowData, the paging source here gets
     * the request directly and receives no fetch or mapping lambdas. A fresh source is still built
     * on every refresh.
     */
    override fun getCashFlowTransactionList(
        request: CashFlowTransactionListRequest
    ): Flow<PagingData<CashFlowTransactionListItem>> {
        return Pager(
            config = serverPagingConfig(),
            pagingSourceFactory = {
                CashFlowTransactionPagingSource(
                    businessApiService = businessApiService,
                    businessId = businessId,
                    financialYearId = financialYearId,
                    request = request,
                )
            }
        ).flow
    }

    /**
     * Creates a receive entry; on a 200 the body is decoded as the new entry's IdResponse. Because
     * the flow is cold, collecting it twice sends the add request twice.
     */
    override fun addReceive(request: AddReceiveRequest): Flow<State<IdResponse>> {
        return flow {
            emit(value = State.Loading)
            val state = try {
                // Any error here, from the request or from a non-200 status, goes through the same
                // mapping described on getCashFlowDetail.
                val response = businessApiService.addReceive(businessId, financialYearId, request)
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        State.Success<IdResponse>(response.body(), response.status)
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        if (ex1 is kotlinx.coroutines.CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                if (ex2 is kotlinx.coroutines.CancellationException) throw ex2
                println("ex2: $ex2")
                when (ex2) {
                    is IOException -> {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    }

                    is NoTransformationFoundException -> {
                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            emit(state)
        }.flowOn(DIO)
    }

    /**
     * Edits a receive entry. A 200 is reported as success with null data, and the response body is
     * never read, so whatever the server sends back on success is ignored.
     */
    override fun editReceive(request: EditReceiveRequest): Flow<State<String>> {
        return flow {
            emit(value = State.Loading)
            val state = try {
                val response = businessApiService.editReceive(businessId, financialYearId, request)
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        State.Success<String>(data = null, response.status)
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        if (ex1 is kotlinx.coroutines.CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                if (ex2 is kotlinx.coroutines.CancellationException) throw ex2
                println("ex2: $ex2")
                when (ex2) {
                    is IOException -> {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    }

                    is NoTransformationFoundException -> {
                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            emit(state)
        }.flowOn(DIO)
    }

    /**
     * Payment counterpart of addReceive. It has the same status checks and exception mapping, and
     * on a 200 the body is decoded as the created entry's IdResponse. Each collection sends a new
     * add request.
     */
    override fun addPayment(request: AddPaymentRequest): Flow<State<IdResponse>> {
        return flow {
            emit(value = State.Loading)
            val state = try {
                val response = businessApiService.addPayment(businessId, financialYearId, request)
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        State.Success<IdResponse>(response.body(), response.status)
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        if (ex1 is kotlinx.coroutines.CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                if (ex2 is kotlinx.coroutines.CancellationException) throw ex2
                println("ex2: $ex2")
                when (ex2) {
                    is IOException -> {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    }

                    is NoTransformationFoundException -> {
                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            emit(state)
        }.flowOn(DIO)
    }

    /**
     * Payment counterpart of editReceive. A 200 gives success with null data, and the body stays
     * unread. Non-200 results still go through the shared error decoding.
     */
    override fun editPayment(request: EditPaymentRequest): Flow<State<String>> {
        return flow {
            emit(value = State.Loading)
            val state = try {
                val response = businessApiService.editPayment(businessId, financialYearId, request)
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        State.Success<String>(data = null, response.status)
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        if (ex1 is kotlinx.coroutines.CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                if (ex2 is kotlinx.coroutines.CancellationException) throw ex2
                println("ex2: $ex2")
                when (ex2) {
                    is IOException -> {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    }

                    is NoTransformationFoundException -> {
                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            emit(state)
        }.flowOn(DIO)
    }

    /**
     * Requests a printable list for the given direction and saves it as a PDF. On a 200 the
     * response goes to saveFile, and the State it returns becomes the emitted result. An
     * IOException thrown by saveFile would reach the outer catch and be reported as a network
     * connection failure, the same as one from the request.
     */
    override fun cashFlowListPrint(
        direction: CashFlowDirection,
        cashFlowListPrintRequest: CashFlowListPrintRequest
    ): Flow<State<FileResult>> {
        return flow {
            emit(State.Loading)
            val state = try {
                val response = businessApiService.getCashFlowPrintData(
                    direction, businessId, financialYearId, cashFlowListPrintRequest
                )

                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        // The file prefix follows the direction. For example, PAYMENT gives prefix
                        // payment with extension pdf in the documents directory, and RECEIVE gives
                        // receive.
                        response.saveFile(direction.storagePrefix, "pdf", "documents")
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        if (ex1 is kotlinx.coroutines.CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                if (ex2 is kotlinx.coroutines.CancellationException) throw ex2
                println("ex2: $ex2")
                when (ex2) {
                    is IOException -> {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    }

                    is NoTransformationFoundException -> {
                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            emit(state)
        }.flowOn(DIO)
    }

    /**
     * Follows the same path as cashFlowListPrint but calls the Excel export endpoint with the same
     * request type. The arguments passed to saveFile differ from the print case only in the xlsx
     * extension.
     */
    override fun cashFlowListExportExcel(
        direction: CashFlowDirection,
        cashFlowListPrintRequest: CashFlowListPrintRequest
    ): Flow<State<FileResult>> {
        return flow {
            emit(State.Loading)
            val state = try {
                val response = businessApiService.getCashFlowExportExcelData(
                    direction, businessId, financialYearId, cashFlowListPrintRequest
                )

                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        // Because print and export share the direction-based prefix, files saved
                        // for one direction can differ only by extension; how saveFile names them
                        // beyond that is up to saveFile.
                        response.saveFile(direction.storagePrefix, "xlsx", "documents")
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        if (ex1 is kotlinx.coroutines.CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                if (ex2 is kotlinx.coroutines.CancellationException) throw ex2
                println("ex2: $ex2")
                when (ex2) {
                    is IOException -> {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    }

                    is NoTransformationFoundException -> {
                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            emit(state)
        }.flowOn(DIO)
    }

    /**
     * Prints receipts for the records selected by the request and saves them as a PDF. No
     * direction is involved, so the prefix is the fixed cash_flow_receipt instead of coming from
     * storagePrefix.
     */
    override fun printCashFlowReceipts(
        request: PrintCashFlowReceiptRequest
    ): Flow<State<FileResult>> {
        return flow {
            emit(State.Loading)
            val state = try {
                val response = businessApiService.getPrintCashFlowReceiptsData(
                    businessId, financialYearId, request
                )

                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        // Named arguments make the order explicit here: prefix, extension, then
                        // target directory, the same three values the list print and export pass
                        // positionally.
                        response.saveFile(
                            filePrefix = "cash_flow_receipt",
                            fileExtension = "pdf",
                            directory = "documents",
                        )
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        if (ex1 is kotlinx.coroutines.CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                if (ex2 is kotlinx.coroutines.CancellationException) throw ex2
                println("ex2: $ex2")
                when (ex2) {
                    is IOException -> {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    }

                    is NoTransformationFoundException -> {
                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            emit(state)
        }.flowOn(DIO)
    }

    /**
     * Deletes the given ids for one direction in a single request. Unlike the edit methods, a 200
     * body is decoded as a String and passed on as the success data. An empty ids list is sent
     * unchanged, with no local check.
     */
    override fun deleteCashFlow(
        direction: CashFlowDirection,
        ids: List<Long>
    ): Flow<State<String>> {
        return flow {
            emit(value = State.Loading)
            val state = try {
                val response = businessApiService
                    .deleteCashFlow(direction, businessId, financialYearId, ids)
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        // If the 200 body cannot be turned into a String, the outer catch reports
                        // it by exception type, as for any other decoded body.
                        State.Success<String>(response.body(), response.status)
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        if (ex1 is kotlinx.coroutines.CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                if (ex2 is kotlinx.coroutines.CancellationException) throw ex2
                println("ex2: $ex2")
                when (ex2) {
                    is IOException -> {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    }

                    is NoTransformationFoundException -> {
                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            emit(state)
        }.flowOn(DIO)
    }
}

/**
 * Maps each direction to the file prefix used by the print and export methods. Because this when
 * is an expression, it must cover every direction, so adding a new direction will not compile
 * until it gets a prefix here.
 */
private val CashFlowDirection.storagePrefix: String
    get() = when (this) {
        CashFlowDirection.RECEIVE -> "receive"
        CashFlowDirection.PAYMENT -> "payment"
    }
