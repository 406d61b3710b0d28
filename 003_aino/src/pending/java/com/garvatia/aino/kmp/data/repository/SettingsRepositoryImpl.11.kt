package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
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

class SettingsRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : SettingsRepository {

    // Requests an invoice documents update and turns the outcome into loading, success or error states.
    override fun updateInvoiceDocuments(): Flow<State<String>> = flow {
        emit(State.Loading)
        val state: State<String> = try {
            val result = businessApiService.updateInvoiceDocuments(
                businessId = businessId,
                financialYearId = financialYearId
            )
            if (result.status.isSuccess()) {
                // Only 200 counts as success; any other 2xx status, such as 204, is reported as an
                // unknown error.
                if (result.status == HttpStatusCode.OK) {
                    State.Success(null, result.status)
                } else State.Error(unknownError.toThrowable())
            } else {
                // Parsing failures of the error body are caught here and become an unknown error,
                // so the outer catch never maps them to ReceivedDataNotValid.
                try {
                    println("response: $result")
                    // Without a content type the body cannot be read as ErrorResponse.
                    if (result.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val errorResponse = result.body<ErrorResponse>()
                        State.Error(errorResponse.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Rethrown so coroutine cancellation stops the flow instead of being reported
                    // as an error state.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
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
        // After Loading, exactly one final state is emitted.
        emit(state)
    }.flowOn(DIO)

}
