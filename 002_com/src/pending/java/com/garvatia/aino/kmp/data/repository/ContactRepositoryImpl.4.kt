package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.ContactIdRequest
import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.data.model.ContactTransactionItemResponse
import com.garvatia.aino.data.model.ContactTransactionListRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.ContactTransactionPagingSource
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.platform.DIO
import io.github.kormium.decimal.Decimal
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

class ContactRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : ContactRepository {

    /**
     * Emits Loading first, then exactly one Success or Error.
     */
    override fun getContactItem(request: ContactIdRequest): Flow<State<ContactItemResponse>> = flow {
        emit(State.Loading)
        val state = try {
            val response = businessApiService.getContactItem(businessId, financialYearId, request)
            if (response.status.isSuccess()) {
                // Only 200 is read as a body. Other 2xx codes such as 204 become an unknown error
                // instead of a parse attempt.
                if (response.status == HttpStatusCode.OK) {
                    val data = response.body<ContactItemResponse>()
                    State.Success(data, response.status)
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                // Failure responses are parsed separately so a bad error body still yields an error state
                try {
                    println("response: $response")
                    // A response without a content type has no body to decode as ErrorResponse, so
                    // it maps straight to the generic error.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val error = response.body<ErrorResponse>()
                        State.Error(error.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Cancellation is rethrown here too, so the inner catch cannot absorb it
                    // before the outer one sees it.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Rethrowing cancellation keeps the flow cancellable; without it, this catch-all would
            // turn a cancelled collector into an emitted error state.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            when (ex) {
                is IOException -> {
                    State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                }

                is NoTransformationFoundException -> {
                    State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                }

                else -> State.Error(unknownError.toThrowable())
            }
        }
        emit(state)
    }.flowOn(DIO)

    override fun getContactTransactionList(
        request: ContactTransactionListRequest,
        onSummary: (Decimal, Decimal) -> Unit
    ): Flow<PagingData<ContactTransactionItemResponse>> = Pager(
        config = serverPagingConfig(),
        pagingSourceFactory = {
            ContactTransactionPagingSource(
                businessApiService,
                businessId,
                financialYearId,
                request,
                onSummary
            )
        }
    ).flow
}
