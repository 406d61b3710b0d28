package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.RestoreBackupRequest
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

class UserRepositoryImpl(private val userApiService: UserApiService) : UserRepository {
    private companion object

    /**
     * Emits a loading state, then a single state with the outcome of the restore request.
     */
    override fun restoreBackup(
        businessId: Long,
        restoreBackupRequest: RestoreBackupRequest
    ): Flow<State<String?>> = flow {
        emit(State.Loading)
        val state: State<String?> = try {
            val response = userApiService.restoreBackup(
                businessId,
                restoreBackupRequest
            )
            if (response.status.isSuccess()) {
                // Only 200 counts as success; any other 2xx status, such as 204, is reported as an
                // unknown error.
                if (response.status == HttpStatusCode.OK) {
                    State.Success(null, response.status)
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $response")
                    // Without a content type the body is not decoded as an ErrorResponse, and the
                    // error is reported as unknown.
                    if (response.contentType() == null) State.Error(unknownError.toThrowable())
                    else {
                        val errorResponse = response.body<ErrorResponse>()
                        State.Error(errorResponse.toThrowable())
                    }
                } catch (ex: Throwable) {
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Cancellation is rethrown so the collecting coroutine stops instead of receiving an
            // error state.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // A body that cannot be decoded maps to ReceivedDataNotValid, and I/O failures map to
            // NetworkConnectionFiled.
            when (ex) {
                is NoTransformationFoundException ->
                    State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())

                is IOException ->
                    State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())

                else -> State.Error(unknownError.toThrowable())
            }
        }
        // Emitting outside the try keeps exceptions thrown by the collector from being turned into
        // an error state.
        emit(state)
    }.flowOn(DIO)
}
