package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.EditFinancialRequest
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

class SettingsRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : SettingsRepository {

    // Emits a loading state, sends the edit request and emits the resulting state once.
    override fun editFinancial(request: EditFinancialRequest): Flow<State<String>> = flow {
        emit(State.Loading)
        val state: State<String> = try {
            val response =
                businessApiService.editFinancial(
                    businessId,
                    financialYearId,
                    request
                )
            if (response.status.isSuccess()) {
                // Only 200 counts as success; any other 2xx status, such as 201 or 204, is
                // reported as an unknown error.
                if (response.status == HttpStatusCode.OK)
                    State.Success(null, response.status)
                else State.Error(unknownError.toThrowable())
            } else {
                try {
                    println("response: $response")
                    // Without a content type the body cannot be read as ErrorResponse, so a
                    // generic error is reported instead.
                    if (response.contentType() == null)
                        State.Error(unknownError.toThrowable())
                    else
                        State.Error(response.body<ErrorResponse>().toThrowable())
                } catch (ex1: Throwable) {
                    // Cancellation is rethrown so that stopping the collector cancels the flow
                    // instead of being turned into an error state.
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex2: Throwable) {
            // Rethrown for the same reason: cancellation must propagate out of the flow.
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            State.Error(
                when (ex2) {
                    is IOException -> ErrorResponse(
                        StatusResponse.NetworkConnectionFiled
                    )

                    is NoTransformationFoundException -> ErrorResponse(
                        StatusResponse.ReceivedDataNotValid
                    )

                    else      -> unknownError
                }.toThrowable()
            )
        }
        // Emitted outside the try, so exceptions thrown by the collector are never caught and
        // reported as request errors.
        emit(state)
    }.flowOn(DIO)

}
