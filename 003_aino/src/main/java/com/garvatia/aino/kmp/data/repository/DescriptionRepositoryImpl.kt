/*
 * Exposes descriptions of one business and financial year, fixed at construction, by passing
 * businessId and financialYearId into every BusinessApiService call. getDescriptionData hands
 * paging to a Pager over DescriptionPagingSource. The other three methods each return a cold flow
 * that emits Loading, then exactly one Success or Error built from a single request. They share
 * one status rule: only 200 succeeds, other 2xx codes become an unknown error, and non-2xx
 * responses are decoded as ErrorResponse when they carry a content type.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.DescriptionIdRequest
import com.garvatia.aino.data.model.DescriptionItemResponse
import com.garvatia.aino.data.model.DescriptionListDataResponse
import com.garvatia.aino.data.model.DescriptionListRequest
import com.garvatia.aino.data.model.DescriptionOperationRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.DescriptionPagingSource
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.platform.DIO
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class DescriptionRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : DescriptionRepository {

    /**
     * The factory lambda builds a fresh DescriptionPagingSource each time Paging needs one, such
     * as after invalidation, and every source reuses the same captured request.
     */
    override fun getDescriptionData(request: DescriptionListRequest): Flow<PagingData<DescriptionItemResponse>> {
        return Pager(
            config = serverPagingConfig(),
            pagingSourceFactory = {
                DescriptionPagingSource(
                    businessApiService,
                    businessId,
                    financialYearId,
                    request,
                )
            }
        ).flow
    }

    /**
     * Nothing is sent until the flow is collected, and each new collection sends the request
     * again.
     */
    override fun getDescriptionList(request: DescriptionListRequest): Flow<State<DescriptionListDataResponse>> =
        flow<State<DescriptionListDataResponse>> {
            emit(State.Loading)
            // The resulting state is computed first and emitted once, outside the error handling
            val state: State<DescriptionListDataResponse> = try {
                val response = businessApiService.getDescriptionList(businessId, financialYearId, request)
                if (response.status.isSuccess()) {
                    // Only exact 200 is accepted, so a 201 or 204 passes isSuccess() but still
                    // ends in the else branch as an unknown error.
                    if (response.status == HttpStatusCode.OK) {
                        // A decoding failure here is not caught by the inner try, so the outer
                        // catch maps NoTransformationFoundException to ReceivedDataNotValid.
                        val data = response.body<DescriptionListDataResponse>()
                        State.Success(data, response.status)
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        // With no content type there is nothing to decode as ErrorResponse, so a
                        // generic error is used instead.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            // If this decode throws, the inner catch turns it into the generic
                            // unknown error, not ReceivedDataNotValid.
                            val data = response.body<ErrorResponse>()
                            State.Error(data.toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        // Cancellation is rethrown rather than turned into an Error, so a
                        // cancelled collector stops instead of receiving a failure state.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                // Maps transport failures: a dropped connection (IOException) gives
                // NetworkConnectionFiled, an undecodable body gives ReceivedDataNotValid, and
                // anything else gives the generic error.
                when (ex2) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            }
            // Emitting outside the try keeps exceptions thrown by the downstream collector from
            // being caught and reported as an Error state.
            emit(state)
        }.flowOn(DIO)

    /**
     * Uses the same status and exception handling as getDescriptionList, but a 200 body is decoded
     * as IdResponse.
     */
    override fun addDescription(request: DescriptionOperationRequest): Flow<State<IdResponse>> =
        flow<State<IdResponse>> {
            emit(State.Loading)
            val state: State<IdResponse> = try {
                val response = businessApiService.addDescription(businessId, financialYearId, request)
                if (response.status.isSuccess()) {
                    // A 200 whose body cannot be decoded as IdResponse is reported as
                    // ReceivedDataNotValid by the outer catch.
                    if (response.status == HttpStatusCode.OK) {
                        val data = response.body<IdResponse>()
                        State.Success(data, response.status)
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val data = response.body<ErrorResponse>()
                            State.Error(data.toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                // As in getDescriptionList, cancellation bypasses the error mapping and ends the
                // flow.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                when (ex2) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            }
            emit(state)
        }.flowOn(DIO)

    /**
     * A successful delete carries an empty string, and the response body is never read on 200.
     */
    override fun deleteDescription(request: DescriptionIdRequest): Flow<State<String>> =
        flow<State<String>> {
            emit(State.Loading)
            val state: State<String> = try {
                val response = businessApiService.deleteDescription(businessId, financialYearId, request)
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        // The empty string only signals success, and the status is passed along
                        // with it.
                        State.Success("", response.status)
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        // Error bodies are decoded the same way as in the other two methods.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val data = response.body<ErrorResponse>()
                            State.Error(data.toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                when (ex2) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            }
            // flowOn(DIO) moves the request, decoding and emissions above it onto DIO, while the
            // collector keeps its own context.
            emit(state)
        }.flowOn(DIO)

}
