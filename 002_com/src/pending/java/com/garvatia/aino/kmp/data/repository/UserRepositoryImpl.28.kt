package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FinancialYearListResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.UserApiService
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

class UserRepositoryImpl(
    private val userApiService: UserApiService
) : UserRepository {

    private companion object

    /**
     * Emits a loading state, calls the API and maps the response or any
     * failure to a State, then runs on the DIO dispatcher.
     */
    override fun getFinancialYearList(businessId: Long): Flow<State<FinancialYearListResponse>> = flow {
        emit(State.Loading)
        val apiState: State<FinancialYearListResponse> = try {
            val result = userApiService.getFinancialYearList(businessId)
            if (result.status.isSuccess()) {
                // Only 200 is parsed as a list; any other 2xx status, such as 204, becomes an
                // unknown error.
                if (result.status == HttpStatusCode.OK) {
                    val response = result.body<FinancialYearListResponse>()
                    State.Success(response, result.status)
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                // This inner catch keeps a failed error-body parse from reaching the outer
                // mapping, so it always ends as an unknown error.
                try {
                    println("response: $result")
                    // Without a content type the error body cannot be read as ErrorResponse.
                    if (result.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val data = result.body<ErrorResponse>()
                        State.Error(data.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Cancellation is rethrown so that a cancelled collector is not reported as an
                    // error state.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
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
        // Exactly one final state always follows Loading.
        emit(apiState)
    }.flowOn(DIO)

}
