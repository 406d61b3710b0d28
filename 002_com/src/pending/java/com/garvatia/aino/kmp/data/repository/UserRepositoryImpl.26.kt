package com.garvatia.aino.kmp.data.repository

import androidx.compose.runtime.internal.StabilityInferred
import com.garvatia.aino.data.model.EditMembershipRequest
import com.garvatia.aino.data.model.ErrorResponse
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
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

@StabilityInferred(parameters = 0)
class UserRepositoryImpl(private val userApiService: UserApiService) :
    UserRepository {
    private companion object

    // Emits Loading, then the request's outcome mapped to a State, on the DIO dispatcher.
    override fun editMembership(
        businessId: Long,
        editMembershipRequest: EditMembershipRequest,
        financialYearId: Long?
    ): Flow<State<String>> = flow {
        emit(State.Loading)
        emit(
            try {
                val response =
                    userApiService.editMembership(businessId, editMembershipRequest, financialYearId)
                if (response.status.isSuccess()) {
                    when (response.status) {
                        // Only 200 OK counts as success, and it carries no data. Any other 2xx
                        // status, such as 201 or 204, is reported as an unknown error.
                        HttpStatusCode.OK -> State.Success(null, response.status)
                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    // A failure to read the error body falls back to the generic error here
                    // instead of reaching the outer handler.
                    try {
                        println("response: $response")
                        // A body with no content type can't be read as an ErrorResponse, so it
                        // maps to the generic error.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val result = response.body<ErrorResponse>()
                            State.Error(result.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        // Cancellation is rethrown, not emitted, so the flow stops when its
                        // collector is cancelled.
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // Network I/O failures and bodies that can't be converted get their own statuses.
                // Anything else is reported as unknown.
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
        )
    }.flowOn(DIO)
}
