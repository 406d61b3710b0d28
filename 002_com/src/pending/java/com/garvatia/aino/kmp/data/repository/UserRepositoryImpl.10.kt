package com.garvatia.aino.kmp.data.repository

import androidx.compose.runtime.internal.StabilityInferred
import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.BusinessIdRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.SessionItemResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.SessionPagingSource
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

@StabilityInferred(parameters = 0)
class UserRepositoryImpl(private val userApiService: UserApiService) : UserRepository {

    private companion object

    // Emits a loading state, calls the API and maps the response or any failure to a State.
    override fun denyInviteBusiness(businessIdRequest: BusinessIdRequest): Flow<State<String>> = flow {
        emit(State.Loading)
        emit(
            try {
                val response = userApiService.denyInviteBusiness(businessIdRequest)
                if (response.status.isSuccess()) {
                    // Only 200 OK counts as success; any other 2xx status, such as 204, becomes an
                    // unknown error.
                    when (response.status) {
                        // The success state carries no payload, only the status.
                        HttpStatusCode.OK -> State.Success(null, response.status)
                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        // Without a content type there is no error body to decode, so reading it
                        // is skipped.
                        if (response.contentType() == null)
                            State.Error(unknownError.toThrowable())
                        else {
                            val body: ErrorResponse = response.body()
                            State.Error(body.toThrowable())
                        }
                    } catch (ce: CancellationException) {
                        // Cancellation is rethrown so that stopping the collector cancels the flow
                        // instead of emitting an error state.
                        throw ce
                    } catch (ex: Throwable) {
                        println("ex1: $ex")
                        // If the error body cannot be read, the result is still an error state and
                        // nothing is thrown.
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ce: CancellationException) {
                throw ce
            } catch (ex: Throwable) {
                println("ex2: $ex")

                // Failures from the call itself map to network or invalid-data errors. Anything
                // else becomes unknown.
                when (ex) {
                    is IOException -> {
                        State.Error(
                            ErrorResponse(
                                StatusResponse.NetworkConnectionFiled,
                            ).toThrowable()
                        )
                    }

                    is NoTransformationFoundException -> {
                        State.Error(
                            ErrorResponse(
                                StatusResponse.ReceivedDataNotValid
                            ).toThrowable()
                        )
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
        )
    }.flowOn(DIO)

    override fun getSessionData(): Flow<PagingData<SessionItemResponse>> = Pager(
        config = serverPagingConfig(),
        pagingSourceFactory = { SessionPagingSource(userApiService) }
    ).flow
}
