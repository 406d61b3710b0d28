/*
 * Wraps the remote group API for one business and financial year and turns each call into a cold
 * Flow for callers to collect. The list call goes through a Paging 3 Pager backed by
 * GroupPagingSource. The add, edit, detail, operation-data, item and delete calls each send a
 * single request and emit State.Loading, then one Success or Error unless the collection is
 * cancelled. All six of those methods repeat the same status and exception mapping, so a change to
 * how errors are classified must be made in each of them. Nothing is cached, so every collection
 * repeats the network call.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.GroupIdRequest
import com.garvatia.aino.data.model.GroupItemResponse
import com.garvatia.aino.data.model.GroupListRequest
import com.garvatia.aino.data.model.GroupOperationRequest
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.GroupPagingSource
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

/**
 * Every request sends the businessId and financialYearId given to the constructor. One instance
 * therefore works with a single business and year, and a different year needs a new instance.
 */
class GroupRepositoryImpl(
    internal val businessId: Long,
    internal val financialYearId: Long,
    internal val businessApiService: BusinessApiService,
) : GroupRepository {

    /**
     * Each call builds a fresh Pager, so two calls give two independent paging streams. The
     * factory lambda captures groupListRequest, so every page source built for this Pager uses the
     * same request.
     */
    override fun getGroupData(groupListRequest: GroupListRequest): Flow<PagingData<GroupItemResponse>> {
        // Paging needs a new PagingSource each time the old one is invalidated. That is why the
        // source is built inside a lambda and not created once and passed in.
        return Pager(
            config = serverPagingConfig(),
            pagingSourceFactory = {
                GroupPagingSource(
                    businessApiService,
                    businessId,
                    financialYearId,
                    groupListRequest,
                )
            },
        ).flow
    }

    /**
     * Emits Loading, then turns the outcome of the add call into a State. Only HTTP 200 with an
     * IdResponse body counts as success. A 201 or 204 passes isSuccess() but falls into the inner
     * else branch and yields the unknown error.
     */
    override fun addGroup(request: GroupOperationRequest): Flow<State<IdResponse>> =
        flow {
            emit(State.Loading)
            val state =
                try {
                    // The stored ids are added to every call, so only the request body changes
                    // from one invocation to the next.
                    val response = businessApiService.addGroup(
                        businessId = businessId,
                        financialYearId = financialYearId,
                        request = request,
                    )
                    // isSuccess() covers the 2xx range. This branch separates accepted responses
                    // from rejected ones before any body is read.
                    if (response.status.isSuccess()) {
                        when (response.status) {
                            HttpStatusCode.OK -> {
                                val result = response.body<IdResponse>()
                                State.Success(data = result, response.status)
                            }

                            else -> {
                                // A 2xx status other than 200 is reported as the unknown error,
                                // and its body is never read.
                                State.Error(error = unknownError.toThrowable())
                            }
                        }
                    } else {
                        // The rejected response is printed to standard output before its body is
                        // inspected. The State emitted below comes from the body, not from this
                        // text.
                        println("response: $response")
                        // Without a Content-Type header the body is not parsed as ErrorResponse at
                        // all. For example, a 500 with no content type goes straight to the
                        // unknown error.
                        if (response.contentType() == null) {
                            State.Error(error = unknownError.toThrowable())
                        } else {
                            try {
                                // A 4xx or 5xx that carries an error payload, such as a 400, is
                                // decoded here and turned into a Throwable. Whatever the server
                                // put in the ErrorResponse is then carried into State.Error.
                                val errorResult = response.body<ErrorResponse>()
                                State.Error(error = errorResult.toThrowable())
                            } catch (ex1: Throwable) {
                                // Cancellation is rethrown before anything is printed or mapped,
                                // so a cancelled collector never becomes an error state. If the
                                // payload fails to decode, including by a
                                // NoTransformationFoundException, this inner catch handles it. The
                                // result is then the unknown error, not ReceivedDataNotValid.
                                if (ex1 is CancellationException) throw ex1
                                println("ex1: $ex1")
                                State.Error(error = unknownError.toThrowable())
                            }
                        }
                    }
                } catch (ex2: Throwable) {
                    // The outer catch covers the request itself and the decoding of a 200 body.
                    // Rethrowing cancellation here, including the one passed up from the inner
                    // catch, lets the flow stop when its scope is cancelled.
                    if (ex2 is CancellationException) throw ex2
                    println("ex2: $ex2")
                    // An IOException from the transport, such as a dropped connection, becomes
                    // NetworkConnectionFiled. A 200 whose body cannot be converted to IdResponse
                    // becomes ReceivedDataNotValid. Anything else falls back to the unknown error.
                    when (ex2) {
                        is IOException -> {
                            val error = ErrorResponse(
                                status = StatusResponse.NetworkConnectionFiled,
                            )
                            State.Error(error = error.toThrowable())
                        }

                        is NoTransformationFoundException -> {
                            val error = ErrorResponse(
                                status = StatusResponse.ReceivedDataNotValid,
                            )
                            State.Error(error = error.toThrowable())
                        }

                        else -> {
                            // Any other failure ends here and loses its original class. Only the
                            // printed ex2 line above still shows it.
                            State.Error(error = unknownError.toThrowable())
                        }
                    }
                }
            // The state is assigned from the whole try expression, so exactly one final value
            // follows Loading whichever branch ran. The flowOn(DIO) after the builder moves the
            // request and decoding onto DIO, while the collector keeps its own context.
            emit(state)
        }.flowOn(DIO)

    /**
     * Uses the same pipeline and error mapping as addGroup but calls the edit endpoint. Success
     * still requires exactly HTTP 200 with an IdResponse body, and any other 2xx becomes the
     * unknown error.
     */
    override fun editGroup(request: GroupOperationRequest): Flow<State<IdResponse>> =
        flow {
            emit(State.Loading)
            val state =
                try {
                    val response = businessApiService.editGroup(
                        businessId = businessId,
                        financialYearId = financialYearId,
                        request = request,
                    )
                    if (response.status.isSuccess()) {
                        when (response.status) {
                            HttpStatusCode.OK -> {
                                val result = response.body<IdResponse>()
                                State.Success(data = result, response.status)
                            }

                            else -> {
                                State.Error(error = unknownError.toThrowable())
                            }
                        }
                    } else {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(error = unknownError.toThrowable())
                        } else {
                            try {
                                val errorResult = response.body<ErrorResponse>()
                                State.Error(error = errorResult.toThrowable())
                            } catch (ex1: Throwable) {
                                if (ex1 is CancellationException) throw ex1
                                println("ex1: $ex1")
                                State.Error(error = unknownError.toThrowable())
                            }
                        }
                    }
                } catch (ex2: Throwable) {
                    if (ex2 is CancellationException) throw ex2
                    println("ex2: $ex2")
                    when (ex2) {
                        is IOException -> {
                            val error = ErrorResponse(
                                status = StatusResponse.NetworkConnectionFiled,
                            )
                            State.Error(error = error.toThrowable())
                        }

                        is NoTransformationFoundException -> {
                            val error = ErrorResponse(
                                status = StatusResponse.ReceivedDataNotValid,
                            )
                            State.Error(error = error.toThrowable())
                        }

                        else -> {
                            State.Error(error = unknownError.toThrowable())
                        }
                    }
                }
            emit(state)
        }.flowOn(DIO)

    /**
     * Wraps groupId in a GroupIdRequest before calling the API. A 200 body is decoded as
     * GroupOperationRequest, the same type that addGroup and editGroup send.
     */
    override fun getGroupDetail(groupId: Long): Flow<State<GroupOperationRequest>> =
        flow {
            emit(State.Loading)
            val state =
                try {
                    val response = businessApiService.getGroupDetail(
                        businessId = businessId,
                        financialYearId = financialYearId,
                        request = GroupIdRequest(groupId = groupId),
                    )
                    if (response.status.isSuccess()) {
                        when (response.status) {
                            HttpStatusCode.OK -> {
                                // Because the 200 body is decoded into GroupOperationRequest, a
                                // conversion failure is caught by the outer catch and does not
                                // become Success.
                                val result = response.body<GroupOperationRequest>()
                                State.Success(data = result, response.status)
                            }

                            else -> {
                                State.Error(error = unknownError.toThrowable())
                            }
                        }
                    } else {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(error = unknownError.toThrowable())
                        } else {
                            try {
                                val errorResult = response.body<ErrorResponse>()
                                State.Error(error = errorResult.toThrowable())
                            } catch (ex1: Throwable) {
                                if (ex1 is CancellationException) throw ex1
                                println("ex1: $ex1")
                                State.Error(error = unknownError.toThrowable())
                            }
                        }
                    }
                } catch (ex2: Throwable) {
                    if (ex2 is CancellationException) throw ex2
                    println("ex2: $ex2")
                    when (ex2) {
                        is IOException -> {
                            val error = ErrorResponse(
                                status = StatusResponse.NetworkConnectionFiled,
                            )
                            State.Error(error = error.toThrowable())
                        }

                        is NoTransformationFoundException -> {
                            val error = ErrorResponse(
                                status = StatusResponse.ReceivedDataNotValid,
                            )
                            State.Error(error = error.toThrowable())
                        }

                        else -> {
                            State.Error(error = unknownError.toThrowable())
                        }
                    }
                }
            emit(state)
        }.flowOn(DIO)

    /**
     * Works like getGroupDetail and returns the same GroupOperationRequest type, but calls the
     * operation-data endpoint. The two methods differ only in which API method they call.
     */
    override fun getGroupOperationData(groupId: Long): Flow<State<GroupOperationRequest>> =
        flow {
            emit(State.Loading)
            val state =
                try {
                    val response = businessApiService.getGroupOperationData(
                        businessId = businessId,
                        financialYearId = financialYearId,
                        request = GroupIdRequest(groupId = groupId),
                    )
                    if (response.status.isSuccess()) {
                        when (response.status) {
                            HttpStatusCode.OK -> {
                                val result = response.body<GroupOperationRequest>()
                                State.Success(data = result, response.status)
                            }

                            else -> {
                                State.Error(error = unknownError.toThrowable())
                            }
                        }
                    } else {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(error = unknownError.toThrowable())
                        } else {
                            try {
                                val errorResult = response.body<ErrorResponse>()
                                State.Error(error = errorResult.toThrowable())
                            } catch (ex1: Throwable) {
                                if (ex1 is CancellationException) throw ex1
                                println("ex1: $ex1")
                                State.Error(error = unknownError.toThrowable())
                            }
                        }
                    }
                } catch (ex2: Throwable) {
                    if (ex2 is CancellationException) throw ex2
                    println("ex2: $ex2")
                    when (ex2) {
                        is IOException -> {
                            val error = ErrorResponse(
                                status = StatusResponse.NetworkConnectionFiled,
                            )
                            State.Error(error = error.toThrowable())
                        }

                        is NoTransformationFoundException -> {
                            val error = ErrorResponse(
                                status = StatusResponse.ReceivedDataNotValid,
                            )
                            State.Error(error = error.toThrowable())
                        }

                        else -> {
                            State.Error(error = unknownError.toThrowable())
                        }
                    }
                }
            emit(state)
        }.flowOn(DIO)

    /**
     * Fetches one group as a GroupItemResponse, the same type the paged list emits. The status and
     * exception mapping match the other single-request methods.
     */
    override fun getGroupItem(groupId: Long): Flow<State<GroupItemResponse>> =
        flow {
            emit(State.Loading)
            val state =
                try {
                    val response = businessApiService.getGroupItem(
                        businessId = businessId,
                        financialYearId = financialYearId,
                        request = GroupIdRequest(groupId = groupId),
                    )
                    if (response.status.isSuccess()) {
                        when (response.status) {
                            HttpStatusCode.OK -> {
                                // Failure to convert this body to GroupItemResponse raises an
                                // exception that the outer catch maps by its type.
                                val result = response.body<GroupItemResponse>()
                                State.Success(data = result, response.status)
                            }

                            else -> {
                                State.Error(error = unknownError.toThrowable())
                            }
                        }
                    } else {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(error = unknownError.toThrowable())
                        } else {
                            try {
                                val errorResult = response.body<ErrorResponse>()
                                State.Error(error = errorResult.toThrowable())
                            } catch (ex1: Throwable) {
                                if (ex1 is CancellationException) throw ex1
                                println("ex1: $ex1")
                                State.Error(error = unknownError.toThrowable())
                            }
                        }
                    }
                } catch (ex2: Throwable) {
                    if (ex2 is CancellationException) throw ex2
                    println("ex2: $ex2")
                    when (ex2) {
                        is IOException -> {
                            val error = ErrorResponse(
                                status = StatusResponse.NetworkConnectionFiled,
                            )
                            State.Error(error = error.toThrowable())
                        }

                        is NoTransformationFoundException -> {
                            val error = ErrorResponse(
                                status = StatusResponse.ReceivedDataNotValid,
                            )
                            State.Error(error = error.toThrowable())
                        }

                        else -> {
                            State.Error(error = unknownError.toThrowable())
                        }
                    }
                }
            emit(state)
        }.flowOn(DIO)

    /**
     * Unlike the other single-request methods, this one takes a ready-made GroupIdRequest from the
     * caller and does not build one from a bare id.
     */
    override fun deleteGroup(groupIdRequest: GroupIdRequest): Flow<State<String>> =
        flow {
            emit(State.Loading)
            val state =
                try {
                    val response = businessApiService.deleteGroup(
                        businessId = businessId,
                        financialYearId = financialYearId,
                        request = groupIdRequest,
                    )
                    if (response.status.isSuccess()) {
                        when (response.status) {
                            HttpStatusCode.OK -> {
                                // On 200 the body is read as plain text with no model decoding, so
                                // the caller receives whatever the server wrote.
                                val result = response.body<String>()
                                State.Success(data = result, response.status)
                            }

                            else -> {
                                State.Error(error = unknownError.toThrowable())
                            }
                        }
                    } else {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(error = unknownError.toThrowable())
                        } else {
                            try {
                                val errorResult = response.body<ErrorResponse>()
                                State.Error(error = errorResult.toThrowable())
                            } catch (ex1: Throwable) {
                                if (ex1 is CancellationException) throw ex1
                                println("ex1: $ex1")
                                State.Error(error = unknownError.toThrowable())
                            }
                        }
                    }
                } catch (ex2: Throwable) {
                    if (ex2 is CancellationException) throw ex2
                    println("ex2: $ex2")
                    when (ex2) {
                        is IOException -> {
                            val error = ErrorResponse(
                                status = StatusResponse.NetworkConnectionFiled,
                            )
                            State.Error(error = error.toThrowable())
                        }

                        is NoTransformationFoundException -> {
                            val error = ErrorResponse(
                                status = StatusResponse.ReceivedDataNotValid,
                            )
                            State.Error(error = error.toThrowable())
                        }

                        else -> {
                            State.Error(error = unknownError.toThrowable())
                        }
                    }
                }
            // As in the other methods, a collector sees Loading and then this value. Because the
            // flow is cold, collecting it again sends a second delete request.
            emit(state)
        }.flowOn(DIO)
}
