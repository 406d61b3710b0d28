package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ContactMergeTransactionsRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.platform.DIO
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.io.IOException
import java.util.concurrent.CancellationException

data class ContactRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : ContactRepository {

    /**
     * Emits Loading, then exactly one Success or Error state, and runs upstream on DIO.
     */
    override fun mergeContactTransactions(request: ContactMergeTransactionsRequest): Flow<State<String>> = flow {
        emit(State.Loading)
        val state = try {
            val response = businessApiService.mergeContactTransactions(
                businessId, financialYearId, request
            )
            if (response.status.isSuccess()) {
                // Only 200 counts as success; any other 2xx status, such as 204, is reported as an
                // unknown error.
                if (response.status == HttpStatusCode.OK) {
                    State.Success(response.body<String>(), response.status)
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                // The inner catch keeps a failure to read the error body as an unknown error, so
                // the outer catch never maps it to network or invalid-data errors.
                try {
                    println("response: $response")
                    // A response with no content type cannot be read as ErrorResponse, so it falls
                    // back to the unknown error.
                    if (response.contentType() == null)
                        State.Error(unknownError.toThrowable())
                    else {
                        State.Error(response.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Cancellation must propagate to the collector
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            if (ex is IOException)
                State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
            else if (ex is NoTransformationFoundException)
                State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
            else
                State.Error(unknownError.toThrowable())
        }
        emit(state)
    }.flowOn(DIO)
}
