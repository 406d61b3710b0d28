package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.DeleteMembershipRequest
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

class UserRepositoryImpl(
    private val userApiService: UserApiService,
) : UserRepository {

    private companion object


    // Emits a loading state, calls the API and maps the response or any failure
    // to a state, all run on the IO dispatcher.
    override fun deleteMembership(
        businessId: Long,
        deleteMembershipRequest: DeleteMembershipRequest,
        financialYearId: Long?
    ): Flow<State<String>> =
        flow<State<String>> {
            emit(State.Loading)

            val state = try {
                val response =
                    userApiService.deleteMembership(businessId, deleteMembershipRequest, financialYearId)
                when {
                    response.status.isSuccess() -> {
                        // Only 200 counts as success; any other 2xx status, such as 204, is
                        // reported as an unknown error.
                        if (response.status == HttpStatusCode.OK) {
                            // Success carries no data, only the status.
                            State.Success(null, response.status)
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    }

                    else -> {
                        println("response: $response")
                        try {
                            // Without a content type the body cannot be decoded as ErrorResponse,
                            // so fall back to the unknown error.
                            if (response.contentType() == null)
                                State.Error(unknownError.toThrowable())
                            else {
                                val ex = response.body<ErrorResponse>().toThrowable()
                                State.Error(ex)
                            }
                        } catch (ex: Throwable) {
                            // Rethrowing cancellation keeps a cancelled collector from receiving
                            // an error state; every other failure while reading the error body
                            // becomes an unknown error.
                            if (ex is CancellationException) throw ex
                            println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            } catch (ex: Throwable) {
                // Cancellation must escape this catch-all so the coroutine actually stops instead
                // of emitting an error.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // A body that cannot be converted means invalid data; IOException means a
                // connection failure.
                when (ex) {
                    is NoTransformationFoundException -> {
                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    }

                    is IOException -> {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            emit(state)
        }.flowOn(DIO)

}
