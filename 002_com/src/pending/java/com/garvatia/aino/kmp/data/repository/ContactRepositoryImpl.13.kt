package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ContactOtherAccountItemResponse
import com.garvatia.aino.data.model.ContactOtherAccountListDataResponse
import com.garvatia.aino.data.model.ContactOtherAccountListRequest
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

    // Emits a loading state, fetches the other-account list for the current business and
    // financial year, and maps the outcome (success, server error, or exception) to a state.
    override fun getContactOtherAccountList(request: ContactOtherAccountListRequest): Flow<State<List<ContactOtherAccountItemResponse>>> {
        return flow {
            // Each collection emits Loading first, then exactly one final state.
            emit(State.Loading)
            emit(
                try {
                    val response = businessApiService.getContactOtherAccountList(
                        businessId = businessId,
                        financialYearId = financialYearId,
                        request = request,
                    )
                    if (response.status.isSuccess()) {
                        when (response.status) {
                            // Only 200 counts as success; any other 2xx, such as 204, ends as an
                            // unknown error.
                            HttpStatusCode.OK -> {
                                val data = response.body<ContactOtherAccountListDataResponse>()
                                State.Success(data.accountList, response.status)
                            }

                            else -> State.Error(unknownError.toThrowable())
                        }
                    } else {
                        // A failure while reading the error body is caught here so it gives an
                        // unknown error, not the network or invalid-data mapping below.
                        try {
                            println("response: ${response}")
                            // Without a content type the body is not decoded as an ErrorResponse.
                            if (response.contentType() == null) {
                                State.Error(unknownError.toThrowable())
                            } else {
                                val data = response.body<ErrorResponse>()
                                State.Error(data.toThrowable())
                            }
                        } catch (ex1: Throwable) {
                            // Rethrow cancellation so the collecting coroutine actually stops
                            // instead of receiving an error state.
                            if (ex1 is CancellationException) throw ex1
                            println("ex1: $ex1")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex2: Throwable) {
                    // Cancellation must propagate here too; every other throwable becomes exactly
                    // one error state.
                    if (ex2 is CancellationException) throw ex2
                    println("ex2: $ex2")
                    // IOException means the connection failed; NoTransformationFoundException
                    // means the body could not be decoded.
                    when (ex2) {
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
                },
            )
        }.flowOn(DIO)
    }
}
