/*
 * Exposes source records from the business API as Kotlin flows: two paged lists built with Pager,
 * and one-shot calls that each emit State.Loading followed by one result State. Every call passes
 * the constructor's businessId and financialYearId along with the request to businessApiService.
 * All the one-shot methods handle responses the same way: only status 200 counts as success,
 * giving either a decoded body or a saved file. Other statuses and thrown exceptions become
 * State.Error. Coroutine cancellation is rethrown rather than turned into an error, and each
 * flow's upstream runs on DIO through flowOn.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.DefaultSourceRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.SourceIdRequest
import com.garvatia.aino.data.model.SourceItemResponse
import com.garvatia.aino.data.model.SourceListRequest
import com.garvatia.aino.data.model.SourceOperationRequest
import com.garvatia.aino.data.model.SourceTransactionItemResponse
import com.garvatia.aino.data.model.SourceTransactionListPrintRequest
import com.garvatia.aino.data.model.SourceTransactionListRequest
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.SourcePagingSource
import com.garvatia.aino.data.paging.SourceTransactionPagingSource
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.kmp.extentions.saveFile
import com.garvatia.aino.platform.DIO
import io.ktor.client.call.body
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Holds no state besides these three values, so every request this instance makes is scoped to one
 * business and one financial year. Targeting another business or year needs a new instance.
 */
class SourceRepositoryImpl(
    internal val businessId: Long,
    internal val financialYearId: Long,
    internal val businessApiService: BusinessApiService
) : SourceRepository {

    /**
     * Pager calls this factory lambda whenever it needs a new paging source, for example after
     * invalidation. A paging source cannot be reused, so the lambda builds a fresh one each time.
     * The same sourceListRequest object is captured once and shared by every source the lambda
     * creates.
     */
    override fun getSourceData(sourceListRequest: SourceListRequest): Flow<PagingData<SourceItemResponse>> =
        Pager(serverPagingConfig()) {
            // Loading pages, and how keys advance, are handled inside SourcePagingSource. This
            // repository only supplies the API service, the two ids and the filter request.
            SourcePagingSource(businessApiService, businessId, financialYearId, sourceListRequest)
        }.flow

    /**
     * Works the same way as getSourceData but for transactions. The request object captured here
     * is the same type that sourceTransactionListExportExcel sends, so one filter can drive both
     * the list and the export.
     */
    override fun getSourceTransactionList(request: SourceTransactionListRequest): Flow<PagingData<SourceTransactionItemResponse>> =
        Pager(serverPagingConfig()) {
            SourceTransactionPagingSource(
                businessApiService,
                businessId,
                financialYearId,
                request
            )
        }.flow

    /**
     * Requests a print rendering of the transaction list and stores it through saveFile. On
     * success the emitted value is whatever State saveFile returns, not a State.Success built
     * here.
     */
    override fun sourceTransactionListPrint(request: SourceTransactionListPrintRequest): Flow<State<FileResult>> =
        flow {
            // Loading is emitted before the network call so collectors can show progress. Unless
            // the flow is cancelled, exactly two values are emitted: Loading and then the result.
            emit(State.Loading)
            emit(
                try {
                    val response = businessApiService.getSourceTransactionPrintData(
                        businessId,
                        financialYearId,
                        request
                    )

                    // isSuccess accepts every 2xx status, but the inner when only treats 200 as
                    // success. For example, a 204 response is still a success status, so it skips
                    // the error-body branch, falls to the when's else and becomes unknownError.
                    if (response.status.isSuccess()) when (response.status) {
                        // The strings "source_transaction", "pdf" and "documents" are passed
                        // straight to saveFile. Any exception it throws is caught by the outer
                        // catch below.
                        HttpStatusCode.OK -> response.saveFile(
                            "source_transaction",
                            "pdf",
                            "documents"
                        )

                        else -> State.Error(unknownError.toThrowable())
                    }
                    else try {
                        // Prints the whole response object to standard output before the error
                        // body is inspected. The same line appears in every one-shot method.
                        println("response: $response")
                        // A missing Content-Type header leaves nothing typed to decode, so
                        // unknownError is used. Otherwise the body is decoded as ErrorResponse and
                        // converted with toThrowable. If decoding fails, that failure lands in the
                        // ex1 catch.
                        when (response.contentType()) {
                            null -> State.Error(unknownError.toThrowable())
                            else -> State.Error(response.body<ErrorResponse>().toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        // Catching Throwable would also catch coroutine cancellation. Rethrowing
                        // it lets the collector's coroutine stop normally instead of emitting an
                        // error. On the JVM, kotlinx.coroutines' CancellationException is this
                        // java.util.concurrent type.
                        if (ex1 is CancellationException) throw ex1
                        // Any failure while reading the error body is replaced with unknownError.
                        // The server's status code is therefore lost in this case.
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                } catch (ex2: Throwable) {
                    // This outer catch covers the API call itself and the 200 branch, such as body
                    // decoding or saveFile. It does not cover error-body reading, which has its
                    // own catch.
                    if (ex2 is CancellationException) throw ex2
                    println("ex2: $ex2")
                    // Maps exceptions to error codes. An IOException, such as a dropped
                    // connection, becomes NetworkConnectionFiled. A
                    // NoTransformationFoundException, thrown when Ktor cannot convert the body to
                    // the requested type, becomes ReceivedDataNotValid. Anything else becomes
                    // unknownError.
                    State.Error(
                        when (ex2) {
                            is IOException -> ErrorResponse(StatusResponse.NetworkConnectionFiled)
                            is NoTransformationFoundException -> ErrorResponse(StatusResponse.ReceivedDataNotValid)
                            else -> unknownError
                        }.toThrowable()
                    )
                }
            )
        }.flowOn(DIO)

    /**
     * Does the same thing as sourceTransactionListPrint but calls the Excel export endpoint and
     * passes "xlsx" to saveFile. It takes the plain list request rather than the print request
     * type.
     */
    override fun sourceTransactionListExportExcel(request: SourceTransactionListRequest): Flow<State<FileResult>> =
        flow {
            emit(State.Loading)
            emit(
                try {
                    // The flow is cold, so nothing is requested until the flow is collected. Each
                    // new collection sends a new export request and saves the file again.
                    val response = businessApiService.getSourceTransactionExportExcelData(
                        businessId,
                        financialYearId,
                        request
                    )

                    // As with printing, a 2xx status other than 200 is reported as unknownError
                    // and no file is saved.
                    if (response.status.isSuccess()) when (response.status) {
                        HttpStatusCode.OK -> response.saveFile(
                            "source_transaction",
                            "xlsx",
                            "documents"
                        )

                        else -> State.Error(unknownError.toThrowable())
                    }
                    else try {
                        println("response: $response")
                        when (response.contentType()) {
                            null -> State.Error(unknownError.toThrowable())
                            else -> State.Error(response.body<ErrorResponse>().toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        // Rethrows cancellation for the same reason as in the print method. Only
                        // non-cancellation failures are converted to State.Error.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                } catch (ex2: Throwable) {
                    if (ex2 is CancellationException) throw ex2
                    // Network and decoding failures here get the same three-way mapping as the
                    // print method.
                    println("ex2: $ex2")
                    State.Error(
                        when (ex2) {
                            is IOException -> ErrorResponse(StatusResponse.NetworkConnectionFiled)
                            is NoTransformationFoundException -> ErrorResponse(StatusResponse.ReceivedDataNotValid)
                            else -> unknownError
                        }.toThrowable()
                    )
                }
            )
        }.flowOn(DIO)

    /**
     * Sends a new source to the server. On status 200 the body is decoded as IdResponse and
     * wrapped in State.Success together with that status.
     */
    override fun addSource(request: SourceOperationRequest): Flow<State<IdResponse>> = flow {
        emit(State.Loading)
        emit(
            try {
                val response = businessApiService.addSource(businessId, financialYearId, request)

                if (response.status.isSuccess()) when (response.status) {
                    // The body is read only on 200. If it is not a valid IdResponse, the exception
                    // reaches the outer catch. There it becomes ReceivedDataNotValid or
                    // unknownError, depending on its type.
                    HttpStatusCode.OK -> State.Success(response.body<IdResponse>(), response.status)
                    else -> State.Error(unknownError.toThrowable())
                }
                else try {
                    println("response: $response")
                    when (response.contentType()) {
                        null -> State.Error(unknownError.toThrowable())
                        else -> State.Error(response.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex1: Throwable) {
                    // Keeps cancellation propagating while the error body is being read.
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            } catch (ex2: Throwable) {
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                State.Error(
                    when (ex2) {
                        is IOException -> ErrorResponse(StatusResponse.NetworkConnectionFiled)
                        is NoTransformationFoundException -> ErrorResponse(StatusResponse.ReceivedDataNotValid)
                        else -> unknownError
                    }.toThrowable()
                )
            }
        )
    }.flowOn(DIO)

    /**
     * Has the same flow as addSource but calls the edit endpoint. Both send a
     * SourceOperationRequest and expect an IdResponse back on success.
     */
    override fun editSource(request: SourceOperationRequest): Flow<State<IdResponse>> = flow {
        emit(State.Loading)
        emit(
            try {
                val response = businessApiService.editSource(businessId, financialYearId, request)

                if (response.status.isSuccess()) when (response.status) {
                    // Callers receive the decoded IdResponse only for status 200. Any other
                    // outcome emits State.Error and never emits Success.
                    HttpStatusCode.OK -> State.Success(response.body<IdResponse>(), response.status)
                    else -> State.Error(unknownError.toThrowable())
                }
                else try {
                    println("response: $response")
                    when (response.contentType()) {
                        null -> State.Error(unknownError.toThrowable())
                        else -> State.Error(response.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex1: Throwable) {
                    // Rethrows cancellation so a cancelled edit is not shown to the user as an
                    // error.
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            } catch (ex2: Throwable) {
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                State.Error(
                    when (ex2) {
                        is IOException -> ErrorResponse(StatusResponse.NetworkConnectionFiled)
                        is NoTransformationFoundException -> ErrorResponse(StatusResponse.ReceivedDataNotValid)
                        else -> unknownError
                    }.toThrowable()
                )
            }
        )
    }.flowOn(DIO)

    /**
     * Wraps the raw id in SourceIdRequest before calling the API. The result is decoded as
     * SourceOperationRequest, the same type that addSource and editSource send.
     */
    override fun getSourceDetail(sourceId: Long): Flow<State<SourceOperationRequest>> = flow {
        emit(State.Loading)
        emit(
            try {
                val response = businessApiService.getSourceDetail(
                    businessId,
                    financialYearId,
                    SourceIdRequest(id = sourceId)
                )
                // The body is decoded only when the status is exactly 200.
                if (response.status.isSuccess()) when (response.status) {
                    HttpStatusCode.OK -> State.Success(
                        response.body<SourceOperationRequest>(),
                        response.status
                    )

                    else -> State.Error(unknownError.toThrowable())
                }
                else try {
                    println("response: $response")
                    when (response.contentType()) {
                        null -> State.Error(unknownError.toThrowable())
                        else -> State.Error(response.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex1: Throwable) {
                    // Rethrows cancellation while reading the error body.
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            } catch (ex2: Throwable) {
                // Failures from the call or from decoding the body follow the shared exception
                // mapping.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                State.Error(
                    when (ex2) {
                        is IOException -> ErrorResponse(StatusResponse.NetworkConnectionFiled)
                        is NoTransformationFoundException -> ErrorResponse(StatusResponse.ReceivedDataNotValid)
                        else -> unknownError
                    }.toThrowable()
                )
            }
        )
    }.flowOn(DIO)


    /**
     * Has the same shape as getSourceDetail, with the same id wrapping and result type, but calls
     * getSourceOperationData on the service.
     */
    override fun getSourceOperationData(sourceId: Long): Flow<State<SourceOperationRequest>> = flow {
        emit(State.Loading)
        emit(
            try {
                val response = businessApiService.getSourceOperationData(
                    businessId,
                    financialYearId,
                    SourceIdRequest(id = sourceId)
                )
                // Only status 200 yields the decoded SourceOperationRequest. Other 2xx statuses
                // become unknownError.
                if (response.status.isSuccess()) when (response.status) {
                    HttpStatusCode.OK -> State.Success(
                        response.body<SourceOperationRequest>(),
                        response.status
                    )

                    else -> State.Error(unknownError.toThrowable())
                }
                else try {
                    println("response: $response")
                    when (response.contentType()) {
                        null -> State.Error(unknownError.toThrowable())
                        else -> State.Error(response.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex1: Throwable) {
                    // Rethrows cancellation so it is not turned into State.Error.
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            } catch (ex2: Throwable) {
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                State.Error(
                    when (ex2) {
                        is IOException -> ErrorResponse(StatusResponse.NetworkConnectionFiled)
                        is NoTransformationFoundException -> ErrorResponse(StatusResponse.ReceivedDataNotValid)
                        else -> unknownError
                    }.toThrowable()
                )
            }
        )
    }.flowOn(DIO)

    /**
     * Unlike getSourceDetail, this method takes a ready-made SourceIdRequest and passes it through
     * unchanged. The result is decoded as SourceItemResponse.
     */
    override fun getSourceItem(request: SourceIdRequest): Flow<State<SourceItemResponse>> = flow {
        emit(State.Loading)
        emit(
            try {
                val response = businessApiService.getSourceItem(businessId, financialYearId, request)

                // Status 200 yields the decoded item. Any other 2xx status is reported as
                // unknownError.
                if (response.status.isSuccess()) when (response.status) {
                    HttpStatusCode.OK -> State.Success(
                        response.body<SourceItemResponse>(),
                        response.status
                    )

                    else -> State.Error(unknownError.toThrowable())
                }
                else try {
                    println("response: $response")
                    when (response.contentType()) {
                        null -> State.Error(unknownError.toThrowable())
                        else -> State.Error(response.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex1: Throwable) {
                    // Rethrows cancellation while reading the error body.
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            } catch (ex2: Throwable) {
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                State.Error(
                    when (ex2) {
                        is IOException -> ErrorResponse(StatusResponse.NetworkConnectionFiled)
                        is NoTransformationFoundException -> ErrorResponse(StatusResponse.ReceivedDataNotValid)
                        else -> unknownError
                    }.toThrowable()
                )
            }
        )
    }.flowOn(DIO)

    /**
     * Deletes a source. The success payload is always null, and the response body is never read on
     * 200; only the status is passed on to the caller.
     */
    override fun deleteSource(sourceIdRequest: SourceIdRequest): Flow<State<String>> = flow {
        emit(State.Loading)
        emit(
            try {
                val response =
                    businessApiService.deleteSource(businessId, financialYearId, sourceIdRequest)

                if (response.status.isSuccess()) when (response.status) {
                    // The String type parameter carries no data here. Callers should check for
                    // Success rather than read its value.
                    HttpStatusCode.OK -> State.Success(null, response.status)
                    else -> State.Error(unknownError.toThrowable())
                }
                else try {
                    println("response: $response")
                    when (response.contentType()) {
                        null -> State.Error(unknownError.toThrowable())
                        else -> State.Error(response.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex1: Throwable) {
                    // Rethrows cancellation so a cancelled delete stays cancelled.
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            } catch (ex2: Throwable) {
                // An IOException during delete becomes NetworkConnectionFiled. The caller cannot
                // tell from this result whether the server applied the delete before the
                // connection failed.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                State.Error(
                    when (ex2) {
                        is IOException -> ErrorResponse(StatusResponse.NetworkConnectionFiled)
                        is NoTransformationFoundException -> ErrorResponse(StatusResponse.ReceivedDataNotValid)
                        else -> unknownError
                    }.toThrowable()
                )
            }
        )
    }.flowOn(DIO)

    /**
     * Wraps the SourceType in DefaultSourceRequest and asks the server for the default source of
     * that type. On 200 it decodes a SourceItemResponse.
     */
    override fun getDefaultSource(type: SourceType): Flow<State<SourceItemResponse>> = flow {
        emit(State.Loading)
        emit(
            try {
                val response = businessApiService.getDefaultSource(
                    businessId,
                    financialYearId,
                    DefaultSourceRequest(type = type)
                )

                // Only status 200 yields the default source. Other 2xx statuses become
                // unknownError.
                if (response.status.isSuccess()) when (response.status) {
                    HttpStatusCode.OK -> State.Success(
                        response.body<SourceItemResponse>(),
                        response.status
                    )

                    else -> State.Error(unknownError.toThrowable())
                }
                else try {
                    println("response: $response")
                    when (response.contentType()) {
                        null -> State.Error(unknownError.toThrowable())
                        else -> State.Error(response.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex1: Throwable) {
                    // Rethrows cancellation while reading the error body.
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            } catch (ex2: Throwable) {
                // Failures from the call or from decoding the body use the same exception-to-error
                // mapping as every other one-shot method here.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                State.Error(
                    when (ex2) {
                        is IOException -> ErrorResponse(StatusResponse.NetworkConnectionFiled)
                        is NoTransformationFoundException -> ErrorResponse(StatusResponse.ReceivedDataNotValid)
                        else -> unknownError
                    }.toThrowable()
                )
            }
        )
    }.flowOn(DIO)
}
