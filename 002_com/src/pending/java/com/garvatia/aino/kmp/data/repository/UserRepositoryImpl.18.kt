package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.DashboardMenuSummaryResponse
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.UserApiService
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

class UserRepositoryImpl(
    private val userApiService: UserApiService
) : UserRepository {

    private companion object {}

    // Emits a loading state, fetches the summary from the API service and maps the
    // response or any failure into a State, all on the DIO dispatcher.
    override fun getDashboardMenuSummary(businessId: Long): Flow<State<DashboardMenuSummaryResponse>> = flow {
        // Collectors always see Loading first, then exactly one result state.
        emit(State.Loading)
        val result = try {
            val response: HttpResponse = userApiService.getDashboardMenuSummary(businessId)
            if (response.status.isSuccess()) {
                // Other 2xx codes, such as 204, are not parsed and become an unknown error.
                if (response.status == HttpStatusCode.OK) {
                    val data = response.body<DashboardMenuSummaryResponse>()
                    State.Success(data, response.status)
                } else {
                    State.Error(throwable = unknownError.toThrowable())
                }
            } else {
                // A failure parsing the error body stays here as an unknown error, so the outer
                // mapping only handles request failures and success-body parsing.
                try {
                    println("response: $response")
                    // Without a content type the error body is not parsed as ErrorResponse.
                    if (response.contentType() == null) {
                        State.Error(throwable = unknownError.toThrowable())
                    } else {
                        val data = response.body<ErrorResponse>()
                        State.Error(throwable = data.toThrowable())
                    }
                } catch (ex: Throwable) {
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(throwable = unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Rethrown so that cancelling the collector is not emitted as an Error state.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // NoTransformationFoundException can only come from reading the OK body here.
            when (ex) {
                is IOException -> State.Error(throwable = ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(throwable = ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(throwable = unknownError.toThrowable())
            }
        }
        emit(result)
    }.flowOn(DIO)
}
