package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.EditFinancialYearRequest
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
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class SettingsRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : SettingsRepository {

    // Emits the loading state, sends the request and emits the resulting state on the IO dispatcher.
    override fun editFinancialYear(request: EditFinancialYearRequest): Flow<State<String?>> =
        flow {
            emit(State.Loading)
            val statement = try {
                val response = businessApiService.editFinancialYear(
                    businessId,
                    financialYearId,
                    request
                )
                if (response.status.isSuccess()) {
                    // Only 200 OK counts as success; any other 2xx status, such as 201 or 204,
                    // becomes an unknown error.
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            State.Success(null, response.status)
                        }

                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    println("response: $response")
                    when (response.contentType()) {
                        // Without a content type the body cannot be decoded as ErrorResponse, so
                        // it falls back to the generic error.
                        null -> {
                            State.Error(unknownError.toThrowable())
                        }

                        else -> {
                            try {
                                val error = response.body<ErrorResponse>()
                                State.Error(error.toThrowable())
                            } catch (ex1: Throwable) {
                                if (ex1 is CancellationException) throw ex1
                                println("ex1: $ex1")
                                State.Error(unknownError.toThrowable())
                            }
                        }
                    }
                }
            } catch (ex: Throwable) {
                // Cancellation is rethrown so the coroutine actually stops instead of emitting an
                // error for a cancelled request.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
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
            // The emit stays outside the try so that an exception thrown downstream by a collector
            // is not caught here and turned into an error state.
            emit(statement)
        }.flowOn(DIO)


}
