package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.UserApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.kmp.extentions.saveFile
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
    private val userApiService: UserApiService,
) : UserRepository {
    private companion object

    override fun downloadBusinessDataArchive(
        businessId: Long,
        filePrefix: String,
    ): Flow<State<FileResult>> {
        // Collectors always get Loading, then exactly one result; the request and file save run on
        // DIO.
        return flow {
            emit(State.Loading)
            val downloadState = try {
                val response: HttpResponse =
                    userApiService.downloadBusinessDataArchive(businessId)

                if (response.status.isSuccess()) {
                    // Only 200 saves the archive; any other 2xx, such as 204, is reported as an
                    // unknown error.
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            response.saveFile(
                                filePrefix,
                                "zip",
                                "documents",
                                false,
                            )
                        }

                        else -> {
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } else {
                    // A failure while reading the error body becomes an unknown error here, not
                    // the outer network or invalid-data mapping.
                    try {
                        println("response: $response")
                        // Without a content type there is no error body to parse
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val errorResponse = response.body<ErrorResponse>()
                            State.Error(errorResponse.toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        // Rethrown so coroutine cancellation stops the flow instead of being
                        // reported as a download error.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                when (ex2) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())

                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())

                    else -> State.Error(unknownError.toThrowable())
                }
            }
            // Emitted outside the try blocks so exceptions thrown by collectors are not caught and
            // turned into error states.
            emit(downloadState)
        }.flowOn(DIO)
    }
}
