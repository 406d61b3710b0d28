package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ContactMultiIdRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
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

class ContactRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : ContactRepository {

    override fun deleteContact(
        contactMultiIdRequest: ContactMultiIdRequest
    ): Flow<State<String>> = flow {
        // Collectors always get Loading first, then exactly one Success or Error.
        emit(State.Loading)
        val state = try {
            val response =
                businessApiService.deleteContact(
                    businessId = businessId,
                    financialYearId = financialYearId,
                    contactMultiIdRequest
                )
            if (response.status.isSuccess()) {
                // Only 200 counts as success; any other 2xx, such as 204, becomes an unknown
                // error.
                if (response.status == HttpStatusCode.OK) {
                    val data: String = response.body()
                    State.Success(data = data, statusResponse = response.status)
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                // Errors while decoding the error body stay here as unknown errors, rather than
                // reaching the outer mapping to ReceivedDataNotValid.
                try {
                    println("response: $response")
                    // Without a content type the body cannot be decoded as ErrorResponse.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val data: ErrorResponse = response.body()
                        State.Error(data.toThrowable())
                    }
                } catch (ex1: Throwable) {
                    // Cancellation is rethrown so a cancelled collector ends the flow instead of
                    // receiving an error state.
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex2: Throwable) {
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            when (ex2) {
                is IOException ->
                    State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())

                is NoTransformationFoundException ->
                    State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())

                else -> State.Error(unknownError.toThrowable())
            }
        }
        // Emitting outside the try keeps downstream collector exceptions from being turned into an
        // error state.
        emit(state)
    }.flowOn(DIO)
}
