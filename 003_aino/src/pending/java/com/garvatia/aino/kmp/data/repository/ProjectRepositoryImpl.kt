package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.ProjectOperationRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.extetion.unknownError
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ProjectRepositoryImpl {


    fun editProject(request: ProjectOperationRequest): Flow<State<IdResponse>> = flow {
        // Collectors always see Loading first, then exactly one Success or Error from the emit
        // below.
        emit(State.Loading)

        emit(
            try {
                val response = businessApiService.editProject(
                    businessId = businessId,
                    financialYearId = financialYearId,
                    request = request,
                )

                if (response.status.isSuccess()) {
                    // Only 200 counts as success; other 2xx codes such as 201 or 204 fall through
                    // to an unknown error.
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            // The id comes from the request, not the response body; a null
                            // projectId yields 0.
                            State.Success(
                                IdResponse(id = request.projectId ?: 0),
                                response.status
                            )
                        }

                        else -> {
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } else {
                    try {
                        println("response: $response")
                        // Without a content type the body is not read as ErrorResponse.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val errorResponse = response.body<ErrorResponse>()
                            State.Error(errorResponse.toThrowable())
                        }
                    }catch (ex1: Throwable) {
                        // Rethrown so coroutine cancellation propagates instead of becoming an
                        // Error state.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                // Connection failures map to NetworkConnectionFiled; an unreadable body maps to
                // ReceivedDataNotValid.
                when (ex2) {
                    is IOException -> State.Error(
                        ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                    )
                    is NoTransformationFoundException -> State.Error(
                        ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                    )

                    else -> State.Error(unknownError.toThrowable())
                }
            },
        )
    }

}
