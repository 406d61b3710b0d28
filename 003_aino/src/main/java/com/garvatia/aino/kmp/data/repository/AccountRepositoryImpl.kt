/*
 * Exposes the business API's account endpoints to callers as cold flows: one paged stream of
 * account items, plus one flow per operation that emits State values. Every request is scoped by
 * the businessId and financialYearId given at construction. Each non-paged method follows the same
 * path: emit Loading, call BusinessApiService, then turn the HTTP status, the decoded body or a
 * thrown exception into a single Success or Error. All of that work runs on the DIO context
 * through flowOn. The status and exception mapping is repeated inside every method, so any change
 * to how outcomes are classified has to be made in each copy.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.AccountIdRequest
import com.garvatia.aino.data.model.AccountIdsRequest
import com.garvatia.aino.data.model.AccountItemResponse
import com.garvatia.aino.data.model.AccountListRequest
import com.garvatia.aino.data.model.AccountNameResponse
import com.garvatia.aino.data.model.AccountOperationRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.AccountPagingSource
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
 * The three constructor values are read on every call and never reassigned, so an instance is
 * bound to one business and one financial year; switching either one means building a new
 * repository.
 */
class AccountRepositoryImpl(
    internal val businessId: Long,
    internal val financialYearId: Long,
    internal val businessApiService: BusinessApiService,
) : AccountRepository {
    /**
     * The factory lambda runs again on every refresh or invalidation, because a PagingSource
     * cannot be reused once it is invalidated. Each new AccountPagingSource captures the same
     * accountListRequest, so changing the filter means calling this method again to get a new
     * Pager. Page sizes come from serverPagingConfig().
     */
    override fun getAccountData(accountListRequest: AccountListRequest): Flow<PagingData<AccountItemResponse>> =
        Pager(
            config = serverPagingConfig(),
            pagingSourceFactory = {
                AccountPagingSource(businessApiService, businessId, financialYearId, accountListRequest)
            }
        ).flow

    /**
     * Builds a fresh AccountOperationRequest from only name, detailType, accountParentId and
     * isSelectable. Any accountId or other value on the caller's object is not sent and is left to
     * the constructor's defaults.
     */
    override fun addAccount(request: AccountOperationRequest): Flow<State<IdResponse>> =
        flow {
            // Loading goes out before the network call starts, so a collector can show progress at
            // once. Unless the collector cancels, it receives exactly two values: Loading, then
            // the result below.
            emit(State.Loading)
            // The whole try/catch is an expression whose value becomes the second emission. Every
            // branch yields a State instead of throwing, except cancellation, which is rethrown.
            emit(
                try {
                    val response = businessApiService.addAccount(
                        businessId = businessId,
                        financialYearId = financialYearId,
                        request = AccountOperationRequest(
                            name = request.name,
                            detailType = request.detailType,
                            accountParentId = request.accountParentId,
                            isSelectable = request.isSelectable
                        )
                    )
                    // isSuccess() covers every status from 200 to 299, but only 200 reads a body.
                    // For example, 201 or 204 passes this check, fails the OK comparison below and
                    // becomes the generic unknownError without the body being touched.
                    if (response.status.isSuccess()) {
                        if (response.status == HttpStatusCode.OK) {
                            // If no converter can decode the body into IdResponse, body() throws
                            // NoTransformationFoundException, which the outer catch maps to
                            // ReceivedDataNotValid. Other decoding exceptions fall to the generic
                            // error there.
                            State.Success(response.body<IdResponse>(), response.status)
                        } else
                            State.Error(unknownError.toThrowable())
                    } else {
                        // Reading the error body can itself fail. This inner catch keeps that
                        // failure local, so it always becomes unknownError, even an IOException
                        // that the outer handler would otherwise report as a network failure.
                        try {
                            // Prints the whole response object to standard output whenever the
                            // status is not 2xx.
                            kotlin.io.println("response: $response")
                            // Without a Content-Type header there is no declared format to decode,
                            // so the code goes straight to the generic error instead of trying to
                            // parse an ErrorResponse.
                            if (response.contentType() == null)
                                State.Error(unknownError.toThrowable())
                            else
                                State.Error(response.body<ErrorResponse>().toThrowable())
                        } catch (ex: Throwable) {
                            // Catching Throwable would also catch coroutine cancellation.
                            // Rethrowing it lets cancellation propagate instead of turning into an
                            // Error emission.
                            if (ex is CancellationException) throw ex
                            kotlin.io.println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex: Throwable) {
                    // This handler covers failures in the request itself and in decoding a 2xx
                    // body. The same cancellation rule applies here, for the same reason.
                    if (ex is CancellationException) throw ex
                    kotlin.io.println("ex2: $ex")
                    // Example: a dropped connection throws an IOException and yields
                    // NetworkConnectionFiled. A 200 response whose body has no matching converter
                    // yields ReceivedDataNotValid. Anything else, such as a serialization error,
                    // yields unknownError.
                    when (ex) {
                        is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                        is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                        else -> State.Error(unknownError.toThrowable())
                    }
                }
            )
        }.flowOn(DIO)

    /**
     * Fetches the full account list in one request with no filter and no paging. It is scoped only
     * by the constructor's ids and sends no request body.
     */
    override fun getAccountList(): Flow<State<List<AccountItemResponse>>> =
        flow {
            emit(State.Loading)
            emit(
                try {
                    val response = businessApiService.getAccountSimpleList(
                        businessId = businessId,
                        financialYearId = financialYearId
                    )
                    // The same rule as in addAccount applies: only a status of exactly 200
                    // produces Success.
                    if (response.status.isSuccess()) {
                        if (response.status == HttpStatusCode.OK) {
                            // The body is decoded as a whole list, so an empty JSON array produces
                            // Success with an empty list rather than an Error.
                            State.Success(response.body<List<AccountItemResponse>>(), response.status)
                        } else
                            State.Error(unknownError.toThrowable())
                    } else {
                        // A non-2xx response is turned into an Error that carries the server's
                        // ErrorResponse when one can be decoded. Any failure while decoding it
                        // collapses to unknownError.
                        try {
                            kotlin.io.println("response: $response")
                            if (response.contentType() == null)
                                State.Error(unknownError.toThrowable())
                            else
                                State.Error(response.body<ErrorResponse>().toThrowable())
                        } catch (ex: Throwable) {
                            if (ex is CancellationException) throw ex
                            kotlin.io.println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex: Throwable) {
                    if (ex is CancellationException) throw ex
                    kotlin.io.println("ex2: $ex")
                    when (ex) {
                        is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                        is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                        else -> State.Error(unknownError.toThrowable())
                    }
                }
            )
        }.flowOn(DIO)

    /**
     * Unlike addAccount, this forwards accountId so the server can identify which account to
     * change. All other handling matches addAccount, including the IdResponse result.
     */
    override fun editAccount(request: AccountOperationRequest): Flow<State<IdResponse>> =
        flow {
            emit(State.Loading)
            emit(
                try {
                    // Only accountId, name, detailType, isSelectable and accountParentId are sent.
                    val response = businessApiService.editAccount(
                        businessId = businessId,
                        financialYearId = financialYearId,
                        request = AccountOperationRequest(
                            accountId = request.accountId,
                            name = request.name,
                            detailType = request.detailType,
                            isSelectable = request.isSelectable,
                            accountParentId = request.accountParentId,
                        )
                    )
                    // Statuses in the 2xx range other than 200 still become an Error here, even
                    // though the edit may have been applied on the server.
                    if (response.status.isSuccess()) {
                        if (response.status == HttpStatusCode.OK) {
                            State.Success(response.body<IdResponse>(), response.status)
                        } else
                            State.Error(unknownError.toThrowable())
                    } else {
                        // Decoding the error payload is guarded separately, so a malformed error
                        // body cannot escape as an exception from the flow.
                        try {
                            kotlin.io.println("response: $response")
                            if (response.contentType() == null)
                                State.Error(unknownError.toThrowable())
                            else
                                State.Error(response.body<ErrorResponse>().toThrowable())
                        } catch (ex: Throwable) {
                            if (ex is CancellationException) throw ex
                            kotlin.io.println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex: Throwable) {
                    if (ex is CancellationException) throw ex
                    kotlin.io.println("ex2: $ex")
                    when (ex) {
                        is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                        is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                        else -> State.Error(unknownError.toThrowable())
                    }
                }
            )
        }.flowOn(DIO)

    /**
     * Wraps the single id in AccountIdRequest. It decodes the 200 body as AccountOperationRequest,
     * which is the same shape editAccount sends.
     */
    override fun getAccountDetail(accountId: Long): Flow<State<AccountOperationRequest>> =
        flow {
            emit(State.Loading)
            emit(
                try {
                    val response = businessApiService.getAccountDetail(
                        businessId = businessId,
                        financialYearId = financialYearId,
                        request = AccountIdRequest(
                            accountId = accountId
                        )
                    )
                    if (response.status.isSuccess()) {
                        if (response.status == HttpStatusCode.OK) {
                            // The decoded object becomes the Success payload together with the
                            // status, so callers can read both.
                            State.Success(response.body<AccountOperationRequest>(), response.status)
                        } else
                            State.Error(unknownError.toThrowable())
                    } else {
                        try {
                            kotlin.io.println("response: $response")
                            if (response.contentType() == null)
                                State.Error(unknownError.toThrowable())
                            else
                                State.Error(response.body<ErrorResponse>().toThrowable())
                        } catch (ex: Throwable) {
                            if (ex is CancellationException) throw ex
                            kotlin.io.println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex: Throwable) {
                    // Cancellation is rethrown before the type checks below, so it never reaches
                    // the generic branch.
                    if (ex is CancellationException) throw ex
                    kotlin.io.println("ex2: $ex")
                    when (ex) {
                        is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                        is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                        else -> State.Error(unknownError.toThrowable())
                    }
                }
            )
        }.flowOn(DIO)

    /**
     * Requests one account by id and decodes it as AccountItemResponse, the same type used by
     * getAccountList and the paged flow.
     */
    override fun getAccountItem(accountId: Long): Flow<State<AccountItemResponse>> =
        flow {
            emit(State.Loading)
            emit(
                try {
                    val response = businessApiService.getAccountItem(
                        businessId = businessId,
                        financialYearId = financialYearId,
                        request = AccountIdRequest(
                            accountId = accountId
                        )
                    )
                    if (response.status.isSuccess()) {
                        if (response.status == HttpStatusCode.OK) {
                            // A 200 response whose body cannot be decoded into AccountItemResponse
                            // does not produce Success. It ends in the outer catch instead.
                            State.Success(response.body<AccountItemResponse>(), response.status)
                        } else
                            State.Error(unknownError.toThrowable())
                    } else {
                        try {
                            kotlin.io.println("response: $response")
                            if (response.contentType() == null)
                                State.Error(unknownError.toThrowable())
                            else
                                State.Error(response.body<ErrorResponse>().toThrowable())
                        } catch (ex: Throwable) {
                            if (ex is CancellationException) throw ex
                            kotlin.io.println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex: Throwable) {
                    if (ex is CancellationException) throw ex
                    kotlin.io.println("ex2: $ex")
                    when (ex) {
                        is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                        is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                        else -> State.Error(unknownError.toThrowable())
                    }
                }
            )
        }.flowOn(DIO)

    /**
     * Sends the same AccountIdRequest as getAccountDetail and expects the same result type, but
     * calls getAccountOperationData on the service.
     */
    override fun getAccountOperationData(accountId: Long): Flow<State<AccountOperationRequest>> =
        flow {
            emit(State.Loading)
            emit(
                try {
                    val response = businessApiService.getAccountOperationData(
                        businessId = businessId,
                        financialYearId = financialYearId,
                        request = AccountIdRequest(
                            accountId = accountId
                        )
                    )
                    if (response.status.isSuccess()) {
                        if (response.status == HttpStatusCode.OK) {
                            State.Success(response.body<AccountOperationRequest>(), response.status)
                        } else
                            State.Error(unknownError.toThrowable())
                    } else {
                        try {
                            kotlin.io.println("response: $response")
                            // A non-2xx reply with no Content-Type gives unknownError, even if the
                            // server sent text.
                            if (response.contentType() == null)
                                State.Error(unknownError.toThrowable())
                            else
                                State.Error(response.body<ErrorResponse>().toThrowable())
                        } catch (ex: Throwable) {
                            if (ex is CancellationException) throw ex
                            kotlin.io.println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex: Throwable) {
                    if (ex is CancellationException) throw ex
                    kotlin.io.println("ex2: $ex")
                    when (ex) {
                        is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                        is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                        else -> State.Error(unknownError.toThrowable())
                    }
                }
            )
        }.flowOn(DIO)

    /**
     * Returns a lookup map from id to name rather than the raw list. The whole accountIds list is
     * sent in one AccountIdsRequest.
     */
    override fun getAccountNames(accountIds: List<Long>): Flow<State<Map<Long, String>>> =
        flow {
            emit(State.Loading)
            emit(
                try {
                    val response = businessApiService.getAccountNames(
                        businessId = businessId,
                        financialYearId = financialYearId,
                        request = AccountIdsRequest(
                            accountIds = accountIds
                        )
                    )
                    if (response.status.isSuccess()) {
                        if (response.status == HttpStatusCode.OK) {
                            // associate keeps the last entry for each key. For example,
                            // [{1,"A"},{1,"B"}] becomes {1="B"}. Ids the server does not return
                            // are simply missing from the map, and an empty response gives an
                            // empty map.
                            State.Success(response.body<List<AccountNameResponse>>().associate { it.accountId to it.name }, response.status)
                        } else
                            State.Error(unknownError.toThrowable())
                    } else {
                        try {
                            kotlin.io.println("response: $response")
                            if (response.contentType() == null)
                                State.Error(unknownError.toThrowable())
                            else
                                State.Error(response.body<ErrorResponse>().toThrowable())
                        } catch (ex: Throwable) {
                            if (ex is CancellationException) throw ex
                            kotlin.io.println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex: Throwable) {
                    // Network, decoding and other failures are classified the same way as in the
                    // other methods.
                    if (ex is CancellationException) throw ex
                    kotlin.io.println("ex2: $ex")
                    when (ex) {
                        is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                        is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                        else -> State.Error(unknownError.toThrowable())
                    }
                }
            )
        }.flowOn(DIO)

    /**
     * Passes the caller's AccountIdRequest through unchanged, unlike the other single-id methods,
     * which build their own.
     */
    override fun deleteAccount(accountIdRequest: AccountIdRequest): Flow<State<String>> =
        flow {
            emit(State.Loading)
            emit(
                try {
                    val response = businessApiService.deleteAccount(
                        businessId = businessId,
                        financialYearId = financialYearId,
                        accountIdRequest = accountIdRequest
                    )
                    if (response.status.isSuccess()) {
                        if (response.status == HttpStatusCode.OK) {
                            // On a 200 reply, the body is read as plain text and returned as the
                            // Success payload.
                            State.Success(response.body<String>(), response.status)
                        } else
                            State.Error(unknownError.toThrowable())
                    } else {
                        try {
                            kotlin.io.println("response: $response")
                            // As elsewhere, a missing Content-Type skips decoding and gives the
                            // generic error.
                            if (response.contentType() == null)
                                State.Error(unknownError.toThrowable())
                            else
                                State.Error(response.body<ErrorResponse>().toThrowable())
                        } catch (ex: Throwable) {
                            if (ex is CancellationException) throw ex
                            kotlin.io.println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex: Throwable) {
                    // Rethrown so that a cancelled delete does not emit an Error value.
                    if (ex is CancellationException) throw ex
                    kotlin.io.println("ex2: $ex")
                    when (ex) {
                        is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                        is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                        else -> State.Error(unknownError.toThrowable())
                    }
                }
            )
        }.flowOn(DIO)
}
