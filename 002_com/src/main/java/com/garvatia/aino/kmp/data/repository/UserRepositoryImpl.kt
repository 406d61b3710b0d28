/*
 * Implements UserRepository on top of UserApiService, turning each HTTP call into either a paged
 * PagingData flow or a cold Flow of State. The business, session and backup lists each get a Pager
 * whose factory builds a fresh paging source over the same service. findBusiness instead is a
 * suspend lookup that walks the business pages itself and throws on failure. All other methods
 * share one shape: emit Loading, await one API call, map the HttpResponse or the thrown exception
 * to a single Success or Error state, emit it, and run the upstream work on DIO through flowOn.
 * The service is the only state the class holds, so nothing is cached and every collection of a
 * flow sends a new request.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.BusinessItemResponse
import com.garvatia.aino.data.model.BusinessListDataResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.BusinessPagingSource
import com.garvatia.aino.data.remote.api.UserApiService
import com.garvatia.aino.extetion.unknownError
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.flow.Flow
import com.garvatia.aino.data.model.BusinessTypeDataResponse
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.platform.DIO
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import com.garvatia.aino.data.model.AddBusinessRequest
import com.garvatia.aino.data.model.UserInformationResponse
import com.garvatia.aino.data.model.SubscriptionTransferTargetsRequest
import com.garvatia.aino.data.model.SubscriptionTransferTargetsResponse
import com.garvatia.aino.data.model.TransferSubscriptionRequest
import com.garvatia.aino.data.model.DeleteBusinessRequest
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.data.model.BusinessIdRequest
import androidx.compose.runtime.internal.StabilityInferred
import com.garvatia.aino.data.model.SessionItemResponse
import com.garvatia.aino.data.paging.SessionPagingSource
import com.garvatia.aino.data.model.CurrentSessionStatusResponse
import com.garvatia.aino.data.model.SessionIdRequest
import com.garvatia.aino.data.model.ChangePasswordRequest
import com.garvatia.aino.data.model.ChangeInformationRequest
import com.garvatia.aino.data.model.ApiTokenResponse
import com.garvatia.aino.data.model.PhoneRequest
import com.garvatia.aino.data.model.BackupItemResponse
import com.garvatia.aino.data.model.BackupType
import com.garvatia.aino.data.model.BusinessSubscriptionDataResponse
import com.garvatia.aino.data.paging.BackupPagingSource
import com.garvatia.aino.data.model.DashboardMenuSummaryResponse
import com.garvatia.aino.data.model.BackupIdRequest
import com.garvatia.aino.data.model.RestoreBackupRequest
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.kmp.extentions.saveFile
import com.garvatia.aino.data.model.MembershipDataResponse
import com.garvatia.aino.data.model.MembershipListRequest
import com.garvatia.aino.data.model.MembershipIdRequest
import com.garvatia.aino.data.model.MembershipOperationResponse
import com.garvatia.aino.data.model.AddMembershipRequest
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.EditMembershipRequest
import com.garvatia.aino.data.model.DeleteMembershipRequest
import com.garvatia.aino.data.model.FinancialYearListResponse
import com.garvatia.aino.data.model.AddSubscriptionRequest
import com.garvatia.aino.data.model.SubscriptionOrderResponse
import com.garvatia.aino.data.model.CheckDiscountRequest
import com.garvatia.aino.data.model.DiscountResultResponse
import com.garvatia.aino.data.model.Gateway
import com.garvatia.aino.data.model.MarketPaymentRequest

/**
 * The State flows share one status mapping. A 200 gives Success with the parsed body, or null data
 * for String results. A 204 passes isSuccess but is not OK, so it becomes the unknown error. A 404
 * with a content type becomes the server's ErrorResponse, and a 500 with no Content-Type becomes
 * the unknown error. A dropped connection raises IOException and becomes NetworkConnectionFiled.
 * addMembership is the only method with an extra status case.
 */
class UserRepositoryImpl(
    private val userApiService: UserApiService
) : UserRepository {
    companion object {
        /**
         * findBusiness uses this as its page size and also as its end-of-list test: a page shorter
         * than 200 is taken as the last one.
         */
        private const val BUSINESS_LOOKUP_PAGE_SIZE = 200
    }

    /**
     * Pager calls pagingSourceFactory again after every invalidation, so the lambda builds a new
     * BusinessPagingSource each time rather than returning a shared one. The config comes from
     * serverPagingConfig, which the session and backup lists also use.
     */
    override fun getBusinessData(): Flow<PagingData<BusinessItemResponse>> {
        return Pager(
            config = serverPagingConfig(),
            pagingSourceFactory = { BusinessPagingSource(userApiService) }
        ).flow
    }

    // Walks the business list page by page until the id is found, a page comes back short,
    // or a page brings no business that was not already seen.
    override suspend fun findBusiness(businessId: Long): BusinessItemResponse? {
        // Ids of zero or below return null at once, so an unset id costs no network call.
        if (businessId <= 0L) return null

        // Pages are numbered from 1, so the first request asks for page 1 with 200 items.
        var page = 1
        // The set is created per call, so separate lookups never share seen ids.
        val seenBusinessIds = mutableSetOf<Long>()
        while (true) {
            // Unlike the State flows, this awaits the call with no catch, so an IOException or any
            // other failure from the service propagates to the caller.
            val response: HttpResponse = userApiService.getBusinessData(page, BUSINESS_LOOKUP_PAGE_SIZE)
            // Any status other than exactly 200, including other 2xx codes, ends the lookup with a
            // thrown error rather than a null result.
            if (response.status != HttpStatusCode.OK) {
                throw unknownError.toThrowable()
            }

            // A body that cannot be parsed into BusinessListDataResponse throws here, and that
            // exception also reaches the caller.
            val data = response.body<BusinessListDataResponse>()
            // The first business on this page with a matching id is returned at once, and no later
            // page is requested.
            data.businessList.firstOrNull { it.id == businessId }?.let { return it }

            // add returns true only for an id not yet in the set, and none stops at the first
            // true. So the test holds only when the page is empty or every id on it was already
            // seen. Ids after the first new one are not recorded on this pass.
            if (data.businessList.none { seenBusinessIds.add(it.id) } ||
                data.businessList.size < BUSINESS_LOOKUP_PAGE_SIZE
            ) {
                // With 200 items per page, page 1 returns 200 non-matching businesses and the loop
                // goes on. Page 2 returns 57, which is under 200, so null comes back after two
                // requests.
                return null
            }

            // Reached only when the page was full and brought at least one id not seen before.
            page++
        }
    }

    // Emits loading, then the business type data from the API service or an error state.
    override fun getBusinessTypeData(): Flow<State<BusinessTypeDataResponse>> = flow {
        // Loading goes out before the request starts, so a collector sees it even when the call
        // fails at once.
        emit(State.Loading)
        // The whole try expression yields the state, so each collection emits exactly one result
        // after Loading.
        val newState: State<BusinessTypeDataResponse> =
            try {
                // Suspends on the network call; a connection failure surfaces here as an
                // IOException and lands in the outer catch.
                val response = userApiService.getBusinessTypeData()
                // isSuccess covers the whole 2xx range, so this branch also takes codes such as
                // 201 or 204.
                if (response.status.isSuccess()) {
                    // Only a plain 200 carries the expected body.
                    if (response.status == HttpStatusCode.OK) {
                        // body<T>() converts the payload with the client's installed converters.
                        // When no converter fits, it throws NoTransformationFoundException, which
                        // the outer catch maps to ReceivedDataNotValid.
                        State.Success(response.body<BusinessTypeDataResponse>(), response.status)
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    // This inner try guards only the reading of the error body, so a malformed
                    // error payload becomes the unknown error rather than ReceivedDataNotValid.
                    try {
                        // Prints the raw response to standard output before any attempt to read
                        // its body.
                        println("response: $response")
                        // With no Content-Type header the body is not read at all, so no parse
                        // attempt can fail.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            // The server's own ErrorResponse is turned into the throwable that the
                            // error state carries.
                            State.Error((response.body<ErrorResponse>()).toThrowable())
                        }
                    } catch (ex: Throwable) {
                        // Cancellation must leave the flow as an exception so that cancelling the
                        // collector stops it. Without this check, catching Throwable would turn
                        // cancellation into an error state.
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                // Also receives a cancellation rethrown by the inner catch, because the inner
                // block sits inside this try.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // IOException and NoTransformationFoundException get their own statuses, and an
                // exception of any other type ends as the unknown error.
                when (ex) {
                    is IOException ->
                        State.Error((ErrorResponse(StatusResponse.NetworkConnectionFiled)).toThrowable())
                    is NoTransformationFoundException ->
                        State.Error((ErrorResponse(StatusResponse.ReceivedDataNotValid)).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            }
        // Emitting outside the try keeps an exception thrown by the downstream collector from
        // being caught and re-emitted as an error state.
        emit(newState)
    }.flowOn(DIO)

    // Sends the add-business request and emits a loading state followed by the result, on the DIO dispatcher.
    override fun addBusiness(
        image: ByteArray?,
        addBusinessRequest: AddBusinessRequest
    ): Flow<State<String>> = flow {
        // Loading is emitted before the upload starts.
        emit(State.Loading)
        val result = try {
            // image may be null and is passed to the service as is, together with the request.
            val response = userApiService.addBusiness(image, addBusinessRequest)
            if (response.status.isSuccess()) {
                // Only 200 counts as done. The result carries null data because nothing is read
                // from a successful body.
                if (response.status == HttpStatusCode.OK) {
                    State.Success(null, response.status)
                } else {
                    // A 2xx other than 200, such as 201, is reported as the unknown error, not as
                    // success.
                    State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $response")
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        // Parsing happens inside the inner try, so a body that is not a valid
                        // ErrorResponse falls to the unknown error below.
                        val error = response.body<ErrorResponse>()
                        State.Error(error.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Rethrows cancellation raised while reading the error body, so it reaches the
                    // outer catch and then leaves the flow.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // The same cancellation check as the inner block, for failures raised by the call
            // itself.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // Maps the exception type to the state that is emitted after Loading.
            when (ex) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())

                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())

                else -> State.Error(unknownError.toThrowable())
            }
        }
        // Exactly two values reach a collector: Loading and this state.
        emit(result)
    }.flowOn(DIO)

    // Streams the current user's information as a flow of loading and result states.
    override fun getUserInformation(): Flow<State<UserInformationResponse>> = flow {
        // Each collection starts with Loading, so collecting the flow again shows Loading again
        // before the fresh result.
        emit(State.Loading)
        val state = try {
            // One request per collection; the repository keeps no copy of the user data between
            // calls.
            val response = userApiService.getUserInformation()
            if (response.status.isSuccess()) {
                // A when over the status does the same 200-only test that the sibling methods
                // write as an if.
                when (response.status) {
                    HttpStatusCode.OK -> {
                        // Parsed only after the status check, so no attempt is made to read user
                        // data from an error response.
                        val data = response.body<UserInformationResponse>()
                        State.Success(data, response.status)
                    }

                    else -> State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $response")
                    // A missing content type skips parsing, so an empty error response still
                    // yields a state.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val error = response.body<ErrorResponse>()
                        State.Error(error.toThrowable())
                    }
                } catch (ex1: Throwable) {
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex2: Throwable) {
            // Cancellation from either stage leaves the flow here instead of becoming a state.
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            // Network failures and unconvertible success bodies get distinct statuses; every other
            // throwable becomes the unknown error.
            when (ex2) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        // The single result is emitted after the try, so emit itself is never guarded by it.
        emit(state)
    }.flowOn(DIO)

    /**
     * Wraps sourceBusinessId in a SubscriptionTransferTargetsRequest, emits Loading, then emits
     * one state holding either the parsed SubscriptionTransferTargetsResponse or an error.
     */
    override fun getSubscriptionTransferTargets(sourceBusinessId: Long): Flow<State<SubscriptionTransferTargetsResponse>> {
        return flow {
            // Loading is the first emission even when the id is not valid on the server; the
            // repository does not check the id.
            emit(State.Loading)
            // The try is the argument of emit, so it is fully evaluated before emit runs, and an
            // exception from the downstream collector is never caught by it.
            emit(
                try {
                    // A new request object is built on every collection from the captured
                    // sourceBusinessId.
                    val response = userApiService.getSubscriptionTransferTargets(
                        SubscriptionTransferTargetsRequest(sourceBusinessId = sourceBusinessId),
                    )
                    if (response.status.isSuccess()) {
                        if (response.status == HttpStatusCode.OK) {
                            // Body parsing sits inside the outer try, so an unreadable success
                            // payload ends as ReceivedDataNotValid or the unknown error instead of
                            // escaping the flow.
                            State.Success(response.body<SubscriptionTransferTargetsResponse>(), response.status)
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } else {
                        // Failed responses carry an ErrorResponse body when a content type is set
                        try {
                            // Logs the raw response before the content-type test decides whether
                            // to read a body.
                            println("response: $response")
                            if (response.contentType() == null) {
                                State.Error(unknownError.toThrowable())
                            } else {
                                val exceptionResponse = response.body<ErrorResponse>()
                                State.Error(exceptionResponse.toThrowable())
                            }
                        } catch (ex: Throwable) {
                            // Lets cancellation through from the error-body stage.
                            if (ex is CancellationException) throw ex
                            println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex: Throwable) {
                    // Lets cancellation through from the request stage, including one passed up
                    // from the inner catch.
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    // Maps IOException to NetworkConnectionFiled and
                    // NoTransformationFoundException to ReceivedDataNotValid; anything else
                    // becomes the unknown error.
                    when (ex) {
                        is IOException -> State.Error(
                            ErrorResponse(
                                StatusResponse.NetworkConnectionFiled,
                            ).toThrowable(),
                        )
                        is NoTransformationFoundException -> State.Error(
                            ErrorResponse(
                                StatusResponse.ReceivedDataNotValid,
                            ).toThrowable(),
                        )
                        else -> State.Error(unknownError.toThrowable())
                    }
                }
            )
        }.flowOn(DIO)
    }

    // Emits a loading state, calls the API and maps the outcome, including errors, to a State.
    override fun transferSubscription(request: TransferSubscriptionRequest): Flow<State<String>> {
        return flow {
            emit(State.Loading)
            // Declared as State<String> so that Success with null data and the error branches all
            // fit the flow's element type.
            val result: State<String> = try {
                // The request object is forwarded unchanged; this method adds no checks of its
                // fields.
                val response = userApiService.transferSubscription(request)
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        // Success carries null data; the caller learns only that the server
                        // answered 200.
                        State.Success(null, response.status)
                    } else {
                        // Any other 2xx code lands here and is reported as the unknown error.
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    // This inner try exists so that a bad error body cannot skip the state and
                    // escape the flow.
                    try {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val errorResponse = response.body<ErrorResponse>()
                            State.Error(errorResponse.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        // A cancellation during body reading is rethrown instead of being mapped.
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                // Failures from the transfer call itself are mapped here, after the cancellation
                // check.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // Each branch builds a State.Error from a fixed status, or from the unknown error
                // for types not listed.
                when (ex) {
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
            // One emission after Loading, outside the try.
            emit(result)
        }.flowOn(DIO)
    }

    // Emits a loading state and then the outcome of the delete request.
    override fun deleteBusiness(deleteBusinessRequest: DeleteBusinessRequest): Flow<State<String>> {
        return flow {
            emit(State.Loading)
            // The declared type lets Success with null data and the error branches unify.
            val state: State<String> = try {
                val response = userApiService.deleteBusiness(deleteBusinessRequest)
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        // No data comes back on success; a 200 alone signals that the delete went
                        // through.
                        State.Success(data = null, status = response.status)
                    } else {
                        // A 2xx code other than 200 is treated as an unexpected answer.
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        // The test is written as != null here, but the branches match the sibling
                        // methods: with a content type the body is read as an ErrorResponse, and
                        // without one the result is the unknown error.
                        if (response.contentType() != null) {
                            // The declared type ErrorResponse sets what body() deserializes into.
                            val statusResponseBody: ErrorResponse = response.body()
                            State.Error(statusResponseBody.toThrowable())
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        // Cancellation passes through; any other failure while reading the error
                        // body becomes the unknown error.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }

            } catch (ex2: Throwable) {
                // The same cancellation check, applied to failures of the delete call itself.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")

                // The error value is chosen first and converted once below, instead of a state
                // being built in each branch.
                val statusResponseBody =
                    when (ex2) {
                        is IOException -> ErrorResponse(StatusResponse.NetworkConnectionFiled)
                        is NoTransformationFoundException -> ErrorResponse(StatusResponse.ReceivedDataNotValid)
                        else -> unknownError
                    }

                // Every non-cancellation failure ends in the same State.Error construction.
                State.Error(statusResponseBody.toThrowable())
            }
            // Emits the single result after Loading.
            emit(state)
        }.flowOn(DIO)
    }

    // Emits loading, then the result state of the leave-business request.
    override fun leaveBusiness(businessIdRequest: BusinessIdRequest): Flow<State<String>> = flow {
        // Loading is emitted before the leave request is sent.
        emit(State.Loading)

        // The declared type fixes State<String> for every branch of the try.
        val state: State<String> = try {
            // The BusinessIdRequest is forwarded as is.
            val response = userApiService.leaveBusiness(businessIdRequest)
            if (response.status.isSuccess()) {
                // Only HttpStatusCode.OK maps to success; the else branch takes any other 2xx.
                when (response.status) {
                    HttpStatusCode.OK -> {
                        State.Success(
                            data = null,
                            status = response.status
                        )
                    }

                    else -> State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $response")
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        // A server-provided ErrorResponse becomes the throwable inside the error
                        // state.
                        val data = response.body<ErrorResponse>()
                        State.Error(data.toThrowable())
                    }
                } catch (ex1: Throwable) {
                    // Cancellation while reading the error body is rethrown.
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex2: Throwable) {
            // Cancellation from the call is rethrown before any mapping.
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            when (ex2) {
                is IOException -> {
                    // Network failures carry NetworkConnectionFiled, built with the named status
                    // argument.
                    val errorResponse =
                        ErrorResponse(status = StatusResponse.NetworkConnectionFiled)
                    State.Error(errorResponse.toThrowable())
                }

                is NoTransformationFoundException -> {
                    // A success body with no usable converter is reported as ReceivedDataNotValid.
                    val errorResponse =
                        ErrorResponse(status = StatusResponse.ReceivedDataNotValid)
                    State.Error(errorResponse.toThrowable())
                }

                else -> {
                    // Throwables of any other type collapse into the unknown error.
                    State.Error(unknownError.toThrowable())
                }
            }
        }
        // The only emission after Loading.
        emit(state)
    }.flowOn(DIO)

    /**
     * Emits a loading state, then a single state mapped from the server's answer:
     * success for HTTP 200, the server's error body for failures, or a network or
     * parsing error when the call itself fails.
     */
    override fun acceptInviteBusiness(
        businessIdRequest: BusinessIdRequest,
    ): Flow<State<String>> = flow {
        // Loading goes out before the accept request is sent.
        emit(State.Loading)
        val state: State<String> = try {
            // Named result here, but the value is still the raw HttpResponse.
            val result = userApiService.acceptInviteBusiness(businessIdRequest)
            // Non-2xx codes go to the error-body branch below.
            if (result.status.isSuccess()) {
                if (result.status == HttpStatusCode.OK) {
                    // Success holds null data; no body is read on 200.
                    State.Success(null, result.status)
                } else {
                    // A 2xx other than 200 is reported as the unknown error.
                    State.Error(unknownError.toThrowable())
                }
            } else {
                // Reading the error body is guarded separately, so its failures become the unknown
                // error.
                try {
                    println("response: $result")
                    if (result.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        // The declared type ErrorResponse sets the deserialization target of
                        // body().
                        val body: ErrorResponse = result.body()
                        State.Error(body.toThrowable())
                    }
                } catch (ex1: CancellationException) {
                    // This clause must stay above the Throwable catch; otherwise cancellation
                    // would be swallowed into an error state.
                    throw ex1
                } catch (ex1: Throwable) {
                    println("ex1: $ex1")
                    // Any other failure while reading the error body gives the unknown error.
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex2: CancellationException) {
            // Listed first among the outer clauses for the same reason. It also catches a
            // cancellation rethrown from the inner block.
            throw ex2
        } catch (ex2: IOException) {
            println("ex2: $ex2")
            // Typed catch clauses replace the when used elsewhere; a network failure maps to
            // NetworkConnectionFiled.
            State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
        } catch (ex2: NoTransformationFoundException) {
            println("ex2: $ex2")
            // A success body that no installed converter can handle maps to ReceivedDataNotValid.
            State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
        } catch (ex2: Throwable) {
            println("ex2: $ex2")
            // Any remaining throwable becomes the unknown error.
            State.Error(unknownError.toThrowable())
        }
        // Emitted after the try, so a collector exception is not mapped.
        emit(state)
    }.flowOn(DIO)

    // Emits a loading state, calls the API and maps the response or any failure to a State.
    override fun denyInviteBusiness(businessIdRequest: BusinessIdRequest): Flow<State<String>> = flow {
        // Loading is emitted before the deny request.
        emit(State.Loading)
        // The try expression is evaluated completely before emit is called with its value.
        emit(
            try {
                // The BusinessIdRequest goes to the service unchanged.
                val response = userApiService.denyInviteBusiness(businessIdRequest)
                if (response.status.isSuccess()) {
                    // Only 200 yields success; other 2xx codes fall to the unknown error.
                    when (response.status) {
                        HttpStatusCode.OK -> State.Success(null, response.status)
                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        // An if without braces; the else block still yields the parsed error state
                        // as the value.
                        if (response.contentType() == null)
                            State.Error(unknownError.toThrowable())
                        else {
                            val body: ErrorResponse = response.body()
                            State.Error(body.toThrowable())
                        }
                    } catch (ce: CancellationException) {
                        // Keeps cancellation out of the Throwable clause that follows.
                        throw ce
                    } catch (ex: Throwable) {
                        // Failures while reading the error body become the unknown error.
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ce: CancellationException) {
                // Also rethrows a cancellation passed up from the inner block.
                throw ce
            } catch (ex: Throwable) {
                println("ex2: $ex")

                // Maps the remaining exception types to states.
                when (ex) {
                    is IOException -> {
                        State.Error(
                            ErrorResponse(
                                StatusResponse.NetworkConnectionFiled,
                            ).toThrowable()
                        )
                    }

                    is NoTransformationFoundException -> {
                        State.Error(
                            ErrorResponse(
                                StatusResponse.ReceivedDataNotValid
                            ).toThrowable()
                        )
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
        )
    }.flowOn(DIO)

    /**
     * Session paging uses the same config as the business list, with a fresh SessionPagingSource
     * per invalidation.
     */
    override fun getSessionData(): Flow<PagingData<SessionItemResponse>> = Pager(
        config = serverPagingConfig(),
        pagingSourceFactory = { SessionPagingSource(userApiService) }
    ).flow

    /**
     * Emits a loading state, fetches the session status and emits the result
     * or a mapped error, running on the IO dispatcher.
     */
        override fun getCurrentSessionStatus(): Flow<State<CurrentSessionStatusResponse>> {
        return flow {
            // Loading precedes the status request on every collection.
            emit(State.Loading)
            val result = try {
                // The call takes no arguments; the repository passes nothing to select a session.
                val response = userApiService.getCurrentSessionStatus()
                if (response.status.isSuccess()) {
                    if (response.status == HttpStatusCode.OK) {
                        // Parsed only on 200; a failure to parse is handled by the outer catch.
                        val body = response.body<CurrentSessionStatusResponse>()
                        State.Success(body, response.status)
                    } else {
                        // A 2xx other than 200 is reported as the unknown error.
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: ${response}")
                        // Read once into a local; null means the error response had no
                        // Content-Type header.
                        val contentType = response.contentType()
                        if (contentType == null){
                            State.Error(unknownError.toThrowable())
                        }else{
                            // The server's ErrorResponse is read and converted into the state's
                            // throwable.
                            val body = response.body<ErrorResponse>()
                            State.Error(body.toThrowable())
                        }
                    } catch (ex2: Throwable) {
                        // The inner exception is named ex2 here but logs as ex1, so the log label,
                        // not the variable name, tells which stage failed.
                        if (ex2 is CancellationException) throw ex2
                        println("ex1: $ex2")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                // Cancellation from the call or from the inner block leaves the flow here.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // Maps the exception type to a network, invalid-data or unknown error state.
                when(ex){
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            }
            // The single result, emitted outside the try.
            emit(result)
        }.flowOn(DIO)
    }

    /**
     * Emits a loading state, calls the sign-out API and maps the outcome to a state.
     */
    override fun signOutSession(): Flow<State<String>> = flow {
        // Loading is emitted before the sign-out request.
        emit(State.Loading)
        emit(
            try {
                // No request body is built here; the service call takes no parameters.
                val response = userApiService.signOutSession()
                if (response.status.isSuccess()) {
                    // A when over the status: OK is success with null data, and any other 2xx is
                    // the unknown error.
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            State.Success(data = null, status = response.status)
                        }

                        else -> {
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } else {
                    try {
                        println("response: $response")
                        // Without a content type the error body is not parsed.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val errorResponse = response.body<ErrorResponse>()
                            State.Error(errorResponse.toThrowable())
                        }
                    } catch (ex1: CancellationException) {
                        // Must precede the Throwable clause so cancellation is not mapped to a
                        // state.
                        throw ex1
                    } catch (ex1: Throwable) {
                        println("ex1: $ex1")
                        // A failure to read the error body becomes the unknown error.
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: CancellationException) {
                // Rethrows cancellation from the call or from the inner block before the generic
                // clause sees it.
                throw ex2
            } catch (ex: Throwable) {
                println("ex2: $ex")
                // Network and conversion failures get their own statuses; anything else is
                // unknown.
                when (ex) {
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
        )
    }.flowOn(DIO)

    /**
     * Sends the SessionIdRequest to the service, then emits Loading followed by one state, with
     * null data on 200.
     */
    override fun signOutOtherSession(sessionIdRequest: SessionIdRequest): Flow<State<String>> = flow {
        // Loading is emitted first.
        emit(State.Loading)
        // The try expression yields the state that is emitted below.
        val state = try {
            // The response is held as res; only its status and, on error, its body are used.
            val res = userApiService.signOutOtherSession(sessionIdRequest)
            // In this if/else chain without braces, the inner if/else forms the whole then-branch
            // and the try forms the else-branch, so each path still yields one State.
            if (res.status.isSuccess())
                if (res.status == HttpStatusCode.OK) State.Success(
                    null, res.status
                ) else State.Error(unknownError.toThrowable())
            else try {
                // Logs the error response before any body is read.
                println("response: ${res}")
                // The content-type test chooses the throwable inside a single State.Error instead
                // of building two states.
                State.Error(
                    if (res.contentType() == null) unknownError.toThrowable() else
                        res.body<ErrorResponse>().toThrowable()
                )
            } catch (ex1: Throwable) {
                // Cancellation while reading the error body is rethrown.
                if (ex1 is CancellationException) throw ex1
                println("ex1: $ex1")
                State.Error(unknownError.toThrowable())
            }
        } catch (ex2: Throwable) {
            // Cancellation from the request is rethrown before mapping.
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            // The when picks only the throwable; one State.Error wraps whichever branch matched.
            State.Error(
                when (ex2) {
                    is IOException -> ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                    is NoTransformationFoundException -> ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                    else -> unknownError.toThrowable()
                }
            )
        }
        // One emission after Loading.
        emit(state)
    }.flowOn(DIO)

    // Emits loading, then the result state of the password change request.
    override fun changePassword(changePasswordRequest: ChangePasswordRequest): Flow<State<String>>  = flow {
        // Loading is emitted before the password request.
        emit(State.Loading)
        val status = try {
            // The ChangePasswordRequest is forwarded unchanged.
            val res = userApiService.changePassword(changePasswordRequest)
            if (res.status.isSuccess()) {
                if (res.status == HttpStatusCode.OK) {
                    // Success is given the explicit String type argument and null data, so nothing
                    // from the body is returned.
                    State.Success<String>(null, res.status)
                } else {
                    // A 2xx code other than 200 is not taken as success.
                    State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $res")
                    // Without a content type, no error body is parsed.
                    if (res.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val data = res.body<ErrorResponse>()
                        State.Error(data.toThrowable())
                    }
                } catch (ex1: Throwable) {
                    // Lets cancellation through from the error-body stage.
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex2 : Throwable) {
            // Lets cancellation through from the call stage.
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            // IOException, NoTransformationFoundException and anything else each map to a
            // different error state.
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
        // The single result after Loading.
        emit(status)
    }.flowOn(DIO)

    // Sends the change request and emits a loading state followed by the result.
    override fun changeInformation(changeInformationRequest: ChangeInformationRequest): Flow<State<String>> =
        flow {
            // Loading is emitted before the update request.
            emit(State.Loading)
            // The outer val named response is the resulting state. Inside the try, a second
            // response shadows it and holds the HttpResponse.
            val response = try {
                val response = userApiService.changeInformation(changeInformationRequest)
                if (response.status.isSuccess()) {
                    when(response.status) {
                        // Only OK is success; the else branch catches any other 2xx code.
                        HttpStatusCode.OK -> State.Success(data = null, status = response.status)
                        else -> State.Error(error = unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        if (response.contentType() == null) {
                            // A missing content type means no body is read.
                            State.Error(error = unknownError.toThrowable())
                        } else {
                            val errorResponse = response.body<ErrorResponse>()
                            State.Error(error = errorResponse.toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        // Cancellation during error parsing is rethrown.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(error = unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                // Cancellation during the call is rethrown.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                // Named error and status arguments build the same states as the positional calls
                // in the sibling methods.
                when (ex2) {
                    is IOException -> State.Error(error = ErrorResponse(status = StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(error = ErrorResponse(status = StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(error = unknownError.toThrowable())
                }
            }
            // Emits the state, not the HttpResponse, despite the name.
            emit(response)
        }.flowOn(DIO)

    /**
     * Sends the PhoneRequest and, on 200, emits the ApiTokenResponse parsed from the body; errors
     * follow the shared mapping.
     */
    override fun changeMobileNumber(phoneRequest: PhoneRequest): Flow<State<ApiTokenResponse>> {
        // The flow is typed State<ApiTokenResponse> explicitly, which fixes the type that every
        // emit below must match.
        return flow<State<ApiTokenResponse>> {
            // Loading is emitted before the request.
            emit(State.Loading)

            // The try is evaluated before emit receives its value, so emit is outside the guarded
            // code.
            emit(
                try {
                    // The PhoneRequest is forwarded unchanged.
                    val response = userApiService.changeMobileNumber(phoneRequest)
                    if (response.status.isSuccess()) {
                        if (response.status == HttpStatusCode.OK) {
                            // The body is parsed before Success is built, so a parse failure
                            // produces no success and reaches the outer catch.
                            State.Success<ApiTokenResponse>(response.body<ApiTokenResponse>(),response.status)
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } else {
                        try {
                            println("response: ${response}")
                            // Without a content type, the error body is skipped.
                            if (response.contentType() == null) {
                                State.Error(unknownError.toThrowable())
                            } else {
                                val data: ErrorResponse = response.body<ErrorResponse>()
                                State.Error(data.toThrowable())
                            }
                        } catch (ex: Throwable) {
                            // Cancellation while reading the error body leaves the flow.
                            if (ex is CancellationException) throw ex
                            println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex: Throwable) {
                    // Cancellation from the call leaves the flow.
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    // Maps network, conversion and other failures to their error states.
                    when (ex) {
                        is IOException -> {
                            State.Error(
                                ErrorResponse(
                                    StatusResponse.NetworkConnectionFiled
                                ).toThrowable()
                            )
                        }
                        is NoTransformationFoundException -> {
                            State.Error(
                                ErrorResponse(
                                    StatusResponse.ReceivedDataNotValid
                                ).toThrowable()
                            )
                        }
                        else -> State.Error(unknownError.toThrowable())
                    }
                }
            )
        }.flowOn(DIO)
    }

    /**
     * Builds a paged backup list for one business and backup type. The factory lambda captures
     * both values, so every new BackupPagingSource after an invalidation uses the same businessId
     * and type.
     */
    override fun getBackupData(
        businessId: Long,
        type: BackupType
    ): Flow<PagingData<BackupItemResponse>> {

        // A changed businessId or type needs a new call to this method, because the Pager keeps
        // the captured values.
        return Pager(
            config = serverPagingConfig(),
            pagingSourceFactory = {
                BackupPagingSource(
                    userApiService = userApiService,
                    businessId = businessId,
                    type = type
                )
            }
        ).flow
    }

    /**
     * Loads the subscription plan list of one business through getBusinessSubscriptionPlanList,
     * emitting Loading and then one state.
     */
    override fun getBusinessSubscriptions(
        businessId: Long
    ): Flow<State<BusinessSubscriptionDataResponse>> =
        flow {
            emit(State.Loading)
            // The declared type fixes State<BusinessSubscriptionDataResponse> for every branch.
            val result: State<BusinessSubscriptionDataResponse> = try {

                // businessId is passed as is; the repository does not check it.
                val response = userApiService.getBusinessSubscriptionPlanList(businessId)
                if (response.status.isSuccess()) {

                    if (response.status == HttpStatusCode.OK) {
                        // Parsing happens inside the outer try, so an unconvertible body becomes
                        // ReceivedDataNotValid.
                        State.Success(response.body<BusinessSubscriptionDataResponse>(), response.status )
                    } else {
                        // A 2xx other than 200 is reported as the unknown error.
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    // Failures while reading the error body fall back to an unknown error
                    try {
                        println("response: $response")

                        // Only a response with a content type is read as an ErrorResponse.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        }
                    } catch (e: Throwable) {
                        // Cancellation while reading the error body is rethrown.
                        if (e is CancellationException) throw e
                        println("ex1: $e")
                        State.Error(unknownError.toThrowable())
                    }
                }

            } catch (e: Throwable) {
                // Cancellation from the call is rethrown before mapping.
                if (e is CancellationException) throw e
                println("ex2: $e")
                // Network failures, unconvertible bodies and everything else map to distinct error
                // states.
                when (e) {

                    is IOException -> {
                        State.Error(ErrorResponse(status = StatusResponse.NetworkConnectionFiled).toThrowable())
                    }

                    is NoTransformationFoundException -> {

                        State.Error(ErrorResponse(status = StatusResponse.ReceivedDataNotValid).toThrowable())
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }

                }
            }
            // The single result after Loading.
            emit(result)
        }.flowOn(DIO)

    // Emits a loading state, fetches the summary from the API service and maps the
    // response or any failure into a State, all on the DIO dispatcher.
    override fun getDashboardMenuSummary(businessId: Long): Flow<State<DashboardMenuSummaryResponse>> = flow {
        emit(State.Loading)
        val result = try {
            // businessId is sent as is, so a zero or negative id still reaches the server.
            val response: HttpResponse = userApiService.getDashboardMenuSummary(businessId)
            if (response.status.isSuccess()) {
                if (response.status == HttpStatusCode.OK) {
                    // Parsed only on 200; any other status never reaches this line.
                    val data = response.body<DashboardMenuSummaryResponse>()
                    State.Success(data, response.status)
                } else {
                    // A 2xx other than 200 gives the unknown error.
                    State.Error(error = unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $response")
                    if (response.contentType() == null) {
                        // No content type means no error body is read.
                        State.Error(error = unknownError.toThrowable())
                    } else {
                        val data = response.body<ErrorResponse>()
                        State.Error(error = data.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Lets cancellation through from the error-body stage.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(error = unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Lets cancellation through from the request stage.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            when (ex) {
                is IOException -> State.Error(error = ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(error = ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(error = unknownError.toThrowable())
            }
        }
        // Emits the result after Loading, outside the try.
        emit(result)
    }.flowOn(DIO)

    // Deletes a backup: emits a loading state, calls the API, maps the response
    // or any failure to a state, and emits that state on the flow, running on the DIO dispatcher.
    override fun deleteBackup(businessId: Long, backupIdRequest: BackupIdRequest): Flow<State<String>> =
        flow {
            emit(State.Loading)
            emit(
                try {
                    // Both the business id and the BackupIdRequest go to the service; this method
                    // does not check that the two belong together.
                    val response = userApiService.deleteBackup(businessId, backupIdRequest)
                    if (response.status.isSuccess()) {
                        // The else without braces is a single expression, so the if still yields
                        // one State.
                        if (response.status == HttpStatusCode.OK) {
                            State.Success(data = null, status = response.status)
                        } else
                            State.Error(unknownError.toThrowable())
                    } else {
                        try {
                            println("response: $response")
                            // Without a content type the error body is skipped.
                            if (response.contentType() == null) {
                                State.Error(unknownError.toThrowable())
                            } else {
                                val errorBody = response.body<ErrorResponse>()
                                State.Error(errorBody.toThrowable())
                            }
                        } catch (ex1: Throwable) {
                            // Cancellation while reading the error body is rethrown.
                            if (ex1 is CancellationException) throw ex1
                            println("ex1: $ex1")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex: Throwable) {
                    // Cancellation from the delete call is rethrown.
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    // Maps the failure type to an error state.
                    when (ex) {
                        is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                        is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                        else -> State.Error(unknownError.toThrowable())
                    }
                }
            )
        }.flowOn(DIO)

    /**
     * Emits Loading, then one state for the backup request of businessId. Here the content-type
     * test runs outside the inner try, which guards only body parsing.
     */
    override fun userBackup(businessId: Long): Flow<State<String>> = flow {
        emit(State.Loading)
        emit(
            try {
                // businessId is passed unchanged.
                val response = userApiService.userBackup(businessId)
                if (response.status.isSuccess()) {
                    // 200 gives success with null data, and any other 2xx gives the unknown error.
                    if (response.status == HttpStatusCode.OK) State.Success(data = null, status = response.status) else {
                        State.Error(unknownError.toThrowable())
                    }

                } else {
                    // The log line and the content-type test sit outside the inner try, so
                    // anything they throw goes to the outer catch instead.
                    println("response: ${response}")
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        // Only the body read is guarded here.
                        try {
                            val errorResponse = response.body<ErrorResponse>()
                            State.Error(errorResponse.toThrowable())
                        } catch (ex1: Throwable) {
                            // Cancellation while parsing is rethrown.
                            if (ex1 is CancellationException) throw ex1
                            println("ex1: ${ex1}")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            } catch (ex2: Throwable) {
                // Cancellation from the call, or from the inner block, is rethrown.
                if (ex2 is CancellationException) throw ex2
                println("ex2: ${ex2}")
                // Maps the remaining failures to error states.
                when (ex2) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(
                        ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                    )

                    else -> State.Error(unknownError.toThrowable())
                }
            }
        )
    }.flowOn(DIO)

    /**
     * Emits a loading state, then a single state with the outcome of the restore request.
     */
    override fun restoreBackup(
        businessId: Long,
        restoreBackupRequest: RestoreBackupRequest
    ): Flow<State<String>> = flow {
        // Loading is emitted before the restore request.
        emit(State.Loading)
        val state: State<String> = try {
            // Passes the business id and the RestoreBackupRequest to the service as is.
            val response = userApiService.restoreBackup(
                businessId,
                restoreBackupRequest
            )
            if (response.status.isSuccess()) {
                // Only 200 yields success, with null data.
                if (response.status == HttpStatusCode.OK) {
                    State.Success(null, response.status)
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $response")
                    // A single-line if/else gives the unknown error when no content type is
                    // present.
                    if (response.contentType() == null) State.Error(unknownError.toThrowable())
                    else {
                        val errorResponse = response.body<ErrorResponse>()
                        State.Error(errorResponse.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Cancellation while reading the error body is rethrown.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Cancellation from the restore call is rethrown.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // NoTransformationFoundException is listed first here, with the same mapping as in the
            // other methods.
            when (ex) {
                is NoTransformationFoundException ->
                    State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())

                is IOException ->
                    State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())

                else -> State.Error(unknownError.toThrowable())
            }
        }
        // The one result emitted after Loading.
        emit(state)
    }.flowOn(DIO)

    /**
     * Downloads a business archive and hands a 200 response to saveFile, whose returned state
     * becomes the emitted result; other outcomes follow the shared mapping.
     */
    override fun downloadBusinessDataArchive(
        businessId: Long,
        filePrefix: String,
    ): Flow<State<FileResult>> {
        return flow {
            // Loading is emitted before the download starts.
            emit(State.Loading)
            // downloadState takes the common type of the saveFile result and the State.Error
            // branches.
            val downloadState = try {
                // The download call returns the raw response; its body is not read here.
                val response: HttpResponse =
                    userApiService.downloadBusinessDataArchive(businessId)

                // The error path runs only for non-2xx codes.
                if (response.status.isSuccess()) {
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            // saveFile receives filePrefix and the literal values "zip",
                            // "documents" and false. Any exception it throws is handled by the
                            // outer catch like a failed request.
                            response.saveFile(
                                filePrefix,
                                "zip",
                                "documents",
                                false,
                            )
                        }

                        else -> {
                            // A 2xx other than 200 is reported as the unknown error, and nothing
                            // is saved.
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } else {
                    try {
                        println("response: $response")
                        // Without a content type there is no error body to parse
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            // The error body is read as an ErrorResponse.
                            val errorResponse = response.body<ErrorResponse>()
                            State.Error(errorResponse.toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        // Cancellation while reading the error body is rethrown.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                // Cancellation from the download or from saveFile is rethrown.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                // An IOException here may come from the download or from saveFile; both map to
                // NetworkConnectionFiled.
                when (ex2) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())

                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())

                    else -> State.Error(unknownError.toThrowable())
                }
            }
            // The single result after Loading.
            emit(downloadState)
        }.flowOn(DIO)
    }

    // Emits a loading state, requests the membership data, maps the response
    // or any failure to a state, and emits that state on the IO dispatcher.
    override fun getMembershipList(
        businessId: Long,
        membershipListRequest: MembershipListRequest,
        financialYearId: Long?
    ): Flow<State<MembershipDataResponse>> = flow {
        // Loading comes first on each collection.
        emit(State.Loading)

        val state = try {
            // financialYearId is nullable and is forwarded as is, so null reaches the service
            // unchanged.
            val response =
                userApiService.getMembershipList(businessId, membershipListRequest, financialYearId)
            if (response.status.isSuccess()) {
                if (response.status == HttpStatusCode.OK) {
                    // The declared type sets the deserialization target of body().
                    val data: MembershipDataResponse =
                        response.body<MembershipDataResponse>()
                    State.Success(data, response.status)
                } else {
                    // A 2xx other than 200 gives the unknown error.
                    State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $response")

                    // Try to parse as ErrorResponse only if a content type is present
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val data: ErrorResponse = response.body<ErrorResponse>()
                        State.Error(data.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Cancellation while reading the error body is rethrown.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Cancellation from the list call is rethrown.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // Maps the failure type to an error state.
            when (ex) {
                is IOException ->
                    State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())

                is NoTransformationFoundException ->
                    State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())

                else -> State.Error(unknownError.toThrowable())
            }
        }

        // The single result after Loading.
        emit(state)
    }.flowOn(DIO)

    // Emits Loading, then either the parsed membership detail or an error state.
    override fun getMembershipDetail(
        businessId: Long,
        membershipIdRequest: MembershipIdRequest,
        financialYearId: Long?
    ): Flow<State<MembershipOperationResponse>> = flow {
        // Loading is emitted before the detail request.
        emit(State.Loading)
        val state = try {
            // All three arguments, including a possibly null financialYearId, are forwarded
            // unchanged.
            val response = userApiService.getMembershipDetail(businessId, membershipIdRequest, financialYearId)

            if (response.status.isSuccess()) {
                // OK parses the detail; every other 2xx becomes the unknown error.
                when (response.status) {
                    HttpStatusCode.OK -> {
                        // The declared type MembershipOperationResponse is what body()
                        // deserializes into.
                        val data: MembershipOperationResponse = response.body()
                        State.Success(data, response.status)
                    }

                    else -> {
                        // Reached for 2xx codes other than 200.
                        State.Error(unknownError.toThrowable())
                    }
                }
            } else {
                try {
                    println("response: $response")
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        // The declared type ErrorResponse sets what body() parses.
                        val data: ErrorResponse = response.body()
                        State.Error(data.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Cancellation while reading the error body is rethrown.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }

        } catch (ex: Throwable) {
            // Cancellation from the request is rethrown.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // Network, conversion and other failures map to distinct error states.
            when (ex) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        // Emits the result outside the try.
        emit(state)
    }.flowOn(DIO)

    // Emits a loading state and then the outcome of the API call,
    // mapped to a success or an error state.
    override fun addMembership(
        businessId: Long,
        addMembershipRequest: AddMembershipRequest,
        financialYearId: Long?,
    ): Flow<State<IdResponse>> {
        return flow {
            // Declared without a value; Kotlin requires every path to assign it before emit, and
            // both the try and the catch do.
            var responseState: State<IdResponse>
            // Loading is emitted before the request.
            emit(State.Loading)
            try {
                // Named arguments pass the three values to the service under the same names.
                val response = userApiService.addMembership(
                    businessId = businessId,
                    addMembershipRequest = addMembershipRequest,
                    financialYearId = financialYearId,
                )
                // The assignment covers both status branches, so responseState is set whenever the
                // try completes.
                responseState = if (response.status.isSuccess()) {
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            // On 200 the body is parsed as an IdResponse.
                            val result = response.body<IdResponse>()
                            State.Success(data = result, status = response.status)
                        }

                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    // Non-2xx codes go through a second when, in which 404 is answered without
                    // reading the body at all.
                    when (response.status) {
                        // A 404 always becomes MembershipPhoneNotFound, even if the server sent
                        // its own ErrorResponse body.
                        HttpStatusCode.NotFound -> State.Error(
                            ErrorResponse(status = StatusResponse.MembershipPhoneNotFound)
                                .toThrowable()
                        )

                        else -> {
                            // Every other error code follows the shared error-body path.
                            try {
                                println("response: $response")
                                if (response.contentType() == null) {
                                    State.Error(unknownError.toThrowable())
                                } else {
                                    val errorResponse = response.body<ErrorResponse>()
                                    State.Error(errorResponse.toThrowable())
                                }
                            } catch (e: Throwable) {
                                // Cancellation while reading the error body is rethrown.
                                if (e is CancellationException) throw e
                                println("ex1: $e")
                                State.Error(unknownError.toThrowable())
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                // Cancellation from the call is rethrown before responseState is assigned.
                if (e is CancellationException) throw e
                println("ex2: $e")
                // Assigns the mapped failure, which satisfies the definite-assignment rule for the
                // catch path.
                responseState = when (e) {
                    is IOException -> State.Error(ErrorResponse(status = StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(
                        ErrorResponse(status = StatusResponse.ReceivedDataNotValid).toThrowable()
                    )

                    else -> State.Error(unknownError.toThrowable())
                }
            }
            // Emits the result assigned by whichever path ran.
            emit(responseState)
        }.flowOn(DIO)
    }

    // Emits Loading, then the request's outcome mapped to a State, on the DIO dispatcher.
    override fun editMembership(
        businessId: Long,
        editMembershipRequest: EditMembershipRequest,
        financialYearId: Long?
    ): Flow<State<String>> = flow {
        // Loading is emitted before the edit request.
        emit(State.Loading)
        emit(
            try {
                // The three arguments go to the service unchanged.
                val response =
                    userApiService.editMembership(businessId, editMembershipRequest, financialYearId)
                if (response.status.isSuccess()) {
                    // Only OK counts as success; other 2xx codes give the unknown error.
                    when (response.status) {
                        HttpStatusCode.OK -> State.Success(null, response.status)
                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    // Reading the error body is guarded separately.
                    try {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val result = response.body<ErrorResponse>()
                            State.Error(result.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        // Cancellation while reading the error body is rethrown.
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                // Cancellation from the call is rethrown.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // Maps the failure type to an error state.
                when (ex) {
                    is IOException -> State.Error(
                        ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                    )

                    is NoTransformationFoundException -> State.Error(
                        ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                    )

                    else -> State.Error(unknownError.toThrowable())
                }
            }
        )
    }.flowOn(DIO)

    // Emits a loading state, calls the API and maps the response or any failure
    // to a state, all run on the IO dispatcher.
    override fun deleteMembership(
        businessId: Long,
        deleteMembershipRequest: DeleteMembershipRequest,
        financialYearId: Long?
    ): Flow<State<String>> =
        flow<State<String>> {
            emit(State.Loading)

            // The try expression yields the state that is emitted below.
            val state = try {
                // The arguments are forwarded unchanged, including a null financialYearId.
                val response =
                    userApiService.deleteMembership(businessId, deleteMembershipRequest, financialYearId)
                // A when without a subject: the first branch takes 2xx, and else takes everything
                // else.
                when {
                    response.status.isSuccess() -> {
                        if (response.status == HttpStatusCode.OK) {
                            State.Success(null, response.status)
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    }

                    else -> {
                        // Logged before the inner try, so the log call is not covered by it.
                        println("response: $response")
                        try {
                            // Without a content type, no error body is read.
                            if (response.contentType() == null)
                                State.Error(unknownError.toThrowable())
                            else {
                                // The throwable is built first and then wrapped, giving the same
                                // result as building it inside State.Error.
                                val ex = response.body<ErrorResponse>().toThrowable()
                                State.Error(ex)
                            }
                        } catch (ex: Throwable) {
                            // Cancellation while reading the error body is rethrown.
                            if (ex is CancellationException) throw ex
                            println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            } catch (ex: Throwable) {
                // Cancellation from the call is rethrown.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // NoTransformationFoundException is listed first; the mapping matches the other
                // methods.
                when (ex) {
                    is NoTransformationFoundException -> {
                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    }

                    is IOException -> {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            // The single result after Loading.
            emit(state)
        }.flowOn(DIO)

    /**
     * Emits a loading state, calls the API and maps the response or any
     * failure to a State, then runs on the DIO dispatcher.
     */
    override fun getFinancialYearList(businessId: Long): Flow<State<FinancialYearListResponse>> = flow {
        // Loading is emitted before the list request.
        emit(State.Loading)
        val apiState: State<FinancialYearListResponse> = try {
            // result holds the HttpResponse and response holds the parsed body, the reverse of the
            // names used elsewhere in this class.
            val result = userApiService.getFinancialYearList(businessId)
            if (result.status.isSuccess()) {
                // Only 200 leads to parsing.
                if (result.status == HttpStatusCode.OK) {
                    val response = result.body<FinancialYearListResponse>()
                    State.Success(response, result.status)
                } else {
                    // A 2xx other than 200 gives the unknown error.
                    State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $result")
                    // Without a content type, no error body is read.
                    if (result.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val data = result.body<ErrorResponse>()
                        State.Error(data.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Cancellation while reading the error body is rethrown.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Cancellation from the request is rethrown.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // Network, conversion and other failures map to distinct error states.
            when (ex) {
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
        // Emits the result after Loading, outside the try.
        emit(apiState)
    }.flowOn(DIO)

    // Emits a loading state, calls the API and maps the response or any failure to a State, on the IO dispatcher.
    override fun logBusinessLogin(
        businessId: Long,
        financialYearId: Long
    ): Flow<State<String>> = flow {
            // Loading is emitted before the login is logged.
            emit(State.Loading)
            val state = try {

                // Both ids are required Long values here, unlike the membership methods, where
                // financialYearId may be null.
                val response = userApiService.logBusinessLogin(businessId, financialYearId)

                if (response.status.isSuccess()) {

                    // Only 200 is success, with null data.
                    if (response.status == HttpStatusCode.OK) {
                        State.Success(null, response.status)
                    }
                    else {
                        // Any other 2xx is reported as the unknown error.
                        State.Error(unknownError.toThrowable())
                    }
                }
                else {
                    try {
                        println("response: $response")
                        if (response.contentType() == null){
                            State.Error(unknownError.toThrowable())
                        }else{
                            // The error body is read as an ErrorResponse and becomes the state's
                            // throwable.
                            val dan = response.body<ErrorResponse>()
                            State.Error(dan.toThrowable())
                        }
                    }
                    catch (ex : CancellationException){
                        // Must precede the Throwable clause so cancellation is not mapped.
                        throw ex
                    }
                    catch (ex: Throwable) {
                        println("ex1: $ex")
                        // A failure to read the error body gives the unknown error.
                        State.Error(unknownError.toThrowable())
                    }

                }
            }
            catch (ex : CancellationException){
                // The first outer clause, so cancellation from the call or from the inner block is
                // rethrown before the typed clauses below.
                throw ex
            }
            catch (ex: IOException) {
                // A network failure maps to NetworkConnectionFiled.
                println("ex2: $ex")
                State.Error(
                    error = ErrorResponse(
                        status = StatusResponse.NetworkConnectionFiled,
                    ).toThrowable()
                )
            }
            catch (ex: NoTransformationFoundException) {
                // A success body that cannot be converted maps to ReceivedDataNotValid.
                println("ex2: $ex")
                State.Error(
                    error = ErrorResponse(
                        status = StatusResponse.ReceivedDataNotValid,
                    ).toThrowable()
                )
            }
            catch (ex: Throwable) {
                // Any remaining throwable becomes the unknown error.
                println("ex2: $ex")
                State.Error(unknownError.toThrowable())
            }

            // The single emission after Loading.
            emit(state)

        }.flowOn(DIO)

    // Emits loading, then the subscription result or an error.
    override fun addSubscription(
        businessId: Long,
        addSubscribeRequest: AddSubscriptionRequest
    ): Flow<State<SubscriptionOrderResponse>> = flow {
        emit(State.Loading)

        val stateResult: State<SubscriptionOrderResponse> = try {
            // businessId and the AddSubscriptionRequest are forwarded unchanged.
            val response = userApiService.addSubscription(businessId, addSubscribeRequest)

            if (response.status.isSuccess()) {
                // Only OK yields the parsed order; other 2xx codes give the unknown error.
                when (response.status) {
                    HttpStatusCode.OK -> {
                        // The declared type SubscriptionOrderResponse sets what body() parses,
                        // whatever the local's name suggests.
                        val jsonTreeMap: SubscriptionOrderResponse = response.body()
                        State.Success(jsonTreeMap, response.status)
                    }

                    else -> {
                        // Reached for 2xx codes other than 200.
                        State.Error(unknownError.toThrowable())
                    }
                }
            } else {
                try {
                    println("response: $response")
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        // The declared type ErrorResponse sets the deserialization target.
                        val errorResponse: ErrorResponse = response.body()
                        State.Error(errorResponse.toThrowable())
                    }
                } catch (ex1: Throwable) {
                    // Cancellation while reading the error body is rethrown.
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex2: Throwable) {
            // Cancellation from the request is rethrown.
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            // Maps network, conversion and other failures to error states.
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

        // The single result after Loading.
        emit(stateResult)
    }.flowOn(
        DIO
    )

    // Emits a loading state and then the mapped result of the discount check request.
    override fun checkDiscount(
        businessId: Long,
        checkDiscountRequest: CheckDiscountRequest
    ): Flow<State<DiscountResultResponse>> = flow {
        emit(State.Loading)
        val state: State<DiscountResultResponse> = try {
            // The discount request goes to the service as is.
            val response = userApiService.checkDiscount(businessId, checkDiscountRequest)
            if (response.status.isSuccess()) {
                when (response.status) {
                    // body() is evaluated while Success is being built. If it throws, no success
                    // is built and the outer catch maps the failure.
                    HttpStatusCode.OK -> State.Success(
                        data = response.body<DiscountResultResponse>(),
                        status = response.status
                    )

                    else -> State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $response")
                    // Without a content type, no error body is read.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val errorResponse = response.body<ErrorResponse>()
                        State.Error(errorResponse.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Cancellation while reading the error body is rethrown.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Cancellation from the call is rethrown.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // Maps the failure type to an error state.
            when (ex) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        // The single emission after Loading.
        emit(state)
    }.flowOn(DIO)

    /**
     * Sends the payment verification for the given gateway and emits Loading, then one state with
     * null data on 200.
     */
    override fun verifyMarketPayment(
        gateway: Gateway,
        marketPaymentRequest: MarketPaymentRequest
    ): Flow<State<String>> =
        flow {
            emit(State.Loading)
            // The state is built first and emitted once, outside the error handling.
            emit(
                try {
                    // Named arguments pass the gateway and the request to the service unchanged.
                    val response =
                        userApiService.verifyMarketPayment(
                            gateway = gateway,
                            marketPaymentRequest = marketPaymentRequest
                        )
                    // A when without a subject splits 2xx from all other codes.
                    when {
                        response.status.isSuccess() -> {
                            when (response.status) {
                                HttpStatusCode.OK -> {
                                    // Success with null data; nothing is read from the body.
                                    State.Success<String>(null, response.status)
                                }
                                else -> {
                                    // A 2xx other than 200 gives the unknown error.
                                    State.Error(unknownError.toThrowable())
                                }
                            }
                        }
                        else -> {
                            // Logged outside the inner try, as in deleteMembership.
                            println("response: $response")
                            try {
                                // A when on contentType with a null branch is the same test as the
                                // if used elsewhere.
                                when (response.contentType()) {
                                    null -> State.Error(unknownError.toThrowable())
                                    else -> {
                                        val data = response.body<ErrorResponse>()
                                        State.Error(data.toThrowable())
                                    }
                                }
                            } catch (ex1: Throwable) {
                                if (ex1 is CancellationException) {
                                    // Cancellation while reading the error body is rethrown.
                                    throw ex1
                                }
                                println("ex1: $ex1")
                                State.Error(unknownError.toThrowable())
                            }
                        }
                    }
                } catch (ex2: Throwable) {
                    if (ex2 is CancellationException) {
                        // Cancellation from the call, or from the inner block, is rethrown.
                        throw ex2
                    }
                    println("ex2: $ex2")
                    // Network, conversion and other failures map to distinct error states.
                    when (ex2) {
                        is IOException -> {
                            State.Error(
                                ErrorResponse(status = StatusResponse.NetworkConnectionFiled)
                                    .toThrowable()
                            )
                        }
                        is NoTransformationFoundException -> {
                            State.Error(
                                ErrorResponse(status = StatusResponse.ReceivedDataNotValid)
                                    .toThrowable()
                            )
                        }
                        else -> State.Error(unknownError.toThrowable())
                    }
                }
            )
        }.flowOn(DIO)
}
