package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.BackupIdRequest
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
    private val userApiService: UserApiService
) : UserRepository {

    // Deletes a backup: emits a loading state, calls the API, maps the response
    // or any failure to a state, and emits that state on the flow, running on the DIO dispatcher.
    override fun deleteBackup(businessId: Long, backupIdRequest: BackupIdRequest): Flow<State<String>> =
        flow {
            emit(State.Loading)
            emit(
                try {
                    val response = userApiService.deleteBackup(businessId, backupIdRequest)
                    if (response.status.isSuccess()) {
                        // Only 200 counts as success. Other 2xx codes, such as 204, become an
                        // unknown error.
                        if (response.status == HttpStatusCode.OK) {
                            State.Success(status = response.status)
                        } else
                            State.Error(unknownError.toThrowable())
                    } else {
                        try {
                            println("response: $response")
                            // Without a content type no error body is parsed, and the result is an
                            // unknown error.
                            if (response.contentType() == null) {
                                State.Error(unknownError.toThrowable())
                            } else {
                                // A parse failure here is caught by the inner handler as an
                                // unknown error, never by the outer mapping.
                                val errorBody = response.body<ErrorResponse>()
                                State.Error(errorBody.toThrowable())
                            }
                        } catch (ex1: Throwable) {
                            // Rethrowing cancellation lets the collecting coroutine stop instead
                            // of recording an error state.
                            if (ex1 is CancellationException) throw ex1
                            println("ex1: $ex1")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex: Throwable) {
                    // Cancellation must escape here too, or a cancelled request would be emitted
                    // as an error.
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    // IOException maps to a connection error and NoTransformationFoundException to
                    // invalid data.
                    when (ex) {
                        is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                        is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                        else -> State.Error(unknownError.toThrowable())
                    }
                }
            )
        }.flowOn(DIO)

    private companion object
}
