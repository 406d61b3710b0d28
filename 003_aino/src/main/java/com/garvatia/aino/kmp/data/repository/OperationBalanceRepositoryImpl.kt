/*
 * Wraps the opening-balance endpoints of BusinessApiService as flows of State. It also defines
 * stateFlow, the shared helper that turns one HTTP call into Loading followed by a single result.
 * Every method passes the constructor's businessId and financialYearId to the call and gives
 * stateFlow a reader for the body. Readers either decode the body into the response type or ignore
 * it and yield Unit. Nothing runs until a flow is collected, and each collection sends the request
 * again.
 */
package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.CapitalBalanceDataResponse
import com.garvatia.aino.data.model.CollectingChequeBalanceListRequest
import com.garvatia.aino.data.model.CollectingDocumentsBalanceDataResponse
import com.garvatia.aino.data.model.ContactBalanceListRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.InventoryBalanceDataResponse
import com.garvatia.aino.data.model.LegalReserveRetainedEarningsBalanceDataResponse
import com.garvatia.aino.data.model.LegalReserveRetainedEarningsBalanceListRequest
import com.garvatia.aino.data.model.OperationBalanceDataResponse
import com.garvatia.aino.data.model.OtherBalanceDataResponse
import com.garvatia.aino.data.model.OtherBalanceListRequest
import com.garvatia.aino.data.model.PaidChequeBalanceListRequest
import com.garvatia.aino.data.model.PayableDocumentsBalanceDataResponse
import com.garvatia.aino.data.model.ProductInventoryListRequest
import com.garvatia.aino.data.model.ReceivableDocumentsBalanceDataResponse
import com.garvatia.aino.data.model.ReceivedChequeBalanceListRequest
import com.garvatia.aino.data.model.SourceBalanceListRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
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
 * Bound to one business and financial year; a different year needs a new instance.
 */
class OperationBalanceRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : OperationBalanceRepository {
    /**
     * Reads decode the body with body(). A body that cannot be converted to the type raises
     * NoTransformationFoundException, which stateFlow reports as ReceivedDataNotValid.
     */
    override fun getOpeningTransactions(accountKey: AccountKey): Flow<State<OperationBalanceDataResponse>> =
        stateFlow({ businessApiService.getOpeningTransactions(businessId, financialYearId, accountKey) }) { it.body() }

    override fun getOtherOpeningTransactions(accountKey: AccountKey): Flow<State<OtherBalanceDataResponse>> =
        stateFlow({ businessApiService.getOtherOpeningTransactions(businessId, financialYearId, accountKey) }) { it.body() }

    override fun getCapitalOpeningTransactions(): Flow<State<CapitalBalanceDataResponse>> =
        stateFlow({ businessApiService.getCapitalOpeningTransactions(businessId, financialYearId) }) { it.body() }

    override fun getLegalReserveRetainedEarningsTransactions(): Flow<State<LegalReserveRetainedEarningsBalanceDataResponse>> =
        stateFlow({ businessApiService.getLegalReserveRetainedEarningsTransactions(businessId, financialYearId) }) { it.body() }

    override fun getInventoryTransactions(): Flow<State<InventoryBalanceDataResponse>> =
        stateFlow({ businessApiService.getInventoryTransactions(businessId, financialYearId) }) { it.body() }

    override fun getReceivableDocumentsTransactions(): Flow<State<ReceivableDocumentsBalanceDataResponse>> =
        stateFlow({ businessApiService.getReceivableDocumentsTransactions(businessId, financialYearId) }) { it.body() }

    override fun getCollectingDocumentsTransactions(): Flow<State<CollectingDocumentsBalanceDataResponse>> =
        stateFlow({ businessApiService.getCollectingDocumentsTransactions(businessId, financialYearId) }) { it.body() }

    override fun getPayableDocumentsTransactions(): Flow<State<PayableDocumentsBalanceDataResponse>> =
        stateFlow({ businessApiService.getPayableDocumentsTransactions(businessId, financialYearId) }) { it.body() }

    /**
     * Writes ignore the response body, so Success carries Unit and only the status matters.
     */
    override fun setProductInventories(request: ProductInventoryListRequest): Flow<State<Unit>> =
        stateFlow({ businessApiService.setProductInventories(businessId, financialYearId, request) }) { }

    override fun setSourceBalances(request: SourceBalanceListRequest): Flow<State<Unit>> =
        stateFlow({ businessApiService.setSourceBalances(businessId, financialYearId, request) }) { }

    override fun setLegalReserveRetainedEarningsBalances(request: LegalReserveRetainedEarningsBalanceListRequest): Flow<State<Unit>> =
        stateFlow({ businessApiService.setLegalReserveRetainedEarningsBalances(businessId, financialYearId, request) }) { }

    override fun setPaidChequeBalances(request: PaidChequeBalanceListRequest): Flow<State<Unit>> =
        stateFlow({ businessApiService.setPaidChequeBalances(businessId, financialYearId, request) }) { }

    override fun setReceivedChequeBalances(request: ReceivedChequeBalanceListRequest): Flow<State<Unit>> =
        stateFlow({ businessApiService.setReceivedChequeBalances(businessId, financialYearId, request) }) { }

    override fun setCollectingChequeBalances(request: CollectingChequeBalanceListRequest): Flow<State<Unit>> =
        stateFlow({ businessApiService.setCollectingChequeBalances(businessId, financialYearId, request) }) { }

    override fun setContactBalances(request: ContactBalanceListRequest): Flow<State<Unit>> =
        stateFlow({ businessApiService.setContactBalances(businessId, financialYearId, request) }) { }

    /**
     * The only write that also takes an accountKey, which is passed on before the request body.
     */
    override fun setOtherBalances(accountKey: AccountKey, request: OtherBalanceListRequest): Flow<State<Unit>> =
        stateFlow({ businessApiService.setOtherBalances(businessId, financialYearId, accountKey, request) }) { }
}

/**
 * The neighbouring repositories' contract in one place: Loading, then one Success (200 only, read
 * by onOk), the server's ErrorResponse, or a network / unreadable-data / unknown error, on DIO.
 */
internal fun <T> stateFlow(
    call: suspend () -> HttpResponse,
    onOk: suspend (HttpResponse) -> T,
): Flow<State<T>> = flow<State<T>> {
    // Loading goes out before the request, so a collector sees it even when the call fails at
    // once.
    emit(State.Loading)
    val result = try {
        val response = call()
        // Only 200 counts as success. A 201 or 204 is in the success range but still becomes the
        // unknown error, and onOk is not called for it.
        if (response.status.isSuccess()) {
            if (response.status == HttpStatusCode.OK) State.Success(onOk(response), response.status)
            else State.Error(unknownError.toThrowable())
        } else {
            // A non-success reply is decoded as ErrorResponse only when it declares a content
            // type. With none, or when decoding throws, it becomes the unknown error.
            try {
                println("response: $response")
                if (response.contentType() == null) State.Error(unknownError.toThrowable())
                else State.Error(response.body<ErrorResponse>().toThrowable())
            } catch (ex1: Throwable) {
                // Cancellation is rethrown, so a cancelled collector stops instead of receiving an
                // Error.
                if (ex1 is CancellationException) throw ex1
                println("ex1: $ex1")
                State.Error(unknownError.toThrowable())
            }
        }
    } catch (ex2: Throwable) {
        // The outer handler rethrows cancellation the same way and covers both the call and onOk.
        if (ex2 is CancellationException) throw ex2
        println("ex2: $ex2")
        // IOException maps to the network error and a failed body conversion to the invalid-data
        // error; anything else maps to the unknown error.
        when (ex2) {
            is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
            is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
            else -> State.Error(unknownError.toThrowable())
        }
    }
    // Exactly one result follows Loading, whichever branch produced it. flowOn(DIO) runs the
    // request, the decoding and both emits on the DIO dispatcher, while the collector receives
    // them in its own context.
    emit(result)
}.flowOn(DIO)
