package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.getUnknownError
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

class SalaryRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : SalaryRepository {

    // Sends the salary request and emits Loading, then a Success or Error state.
    override fun addSalary(operationSalaryRequest: OperationSalaryRequest): Flow<State<IdResponse>> {
        // The flow is cold, so every collection sends the request again.
        return flow {

            emit(State.Loading)

            emit(
                try {
                    val response = businessApiService.addSalary(
                        businessId,
                        financialYearId,
                        operationSalaryRequest
                    )

                    if (response.status.isSuccess()) {
                        // Only 200 counts as success; any other 2xx status, such as 201 or 204,
                        // becomes an unknown error.
                        when (response.status) {
                            HttpStatusCode.OK -> {
                                // A body that cannot be decoded as IdResponse throws here and is
                                // reported by the outer catch as ReceivedDataNotValid.
                                val data: IdResponse = response.body()
                                State.Success(data, response.status)
                            }

                            else -> State.Error(getUnknownError().toThrowable())
                        }
                    } else {
                        try {
                            println("response: $response")
                            // Without a content type the body cannot be decoded as ErrorResponse.
                            if (response.contentType() == null) {
                                State.Error(getUnknownError().toThrowable())
                            } else {
                                // A decode failure here is caught by the inner catch and becomes
                                // an unknown error, not ReceivedDataNotValid.
                                val data: ErrorResponse = response.body()
                                State.Error(data.toThrowable())
                            }
                        } catch (ex: Throwable) {
                            if (ex is CancellationException) throw ex
                            println("ex1: $ex")
                            State.Error(getUnknownError().toThrowable())
                        }
                    }
                } catch (ex: Throwable) {
                    // Rethrowing keeps coroutine cancellation from being turned into an Error
                    // state, so the collector actually stops.
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    when (ex) {
                        is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                        is NoTransformationFoundException -> State.Error(
                            ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                        )

                        else -> State.Error(getUnknownError().toThrowable())
                    }
                }
            )
        }.flowOn(DIO)
    }

}
