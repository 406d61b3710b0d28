package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ContactIdRequest
import com.garvatia.aino.data.model.ContactOperationDataResponse
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.platform.DIO
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.io.IOException
import java.util.concurrent.CancellationException

class ContactRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : ContactRepository {

    // Loads the contact's operation data and emits Loading followed by the result state.
    override fun getContactOperationData(
        contactId: Long
    ): Flow<State<ContactOperationDataResponse>> = flow {
        emit(State.Loading)
        val response = try {
            val res: HttpResponse = businessApiService.getContactOperationData(
                businessId = businessId,
                financialYearId = financialYearId,
                contactIdData = ContactIdRequest(contactId)
            )
            if (res.status.isSuccess()) {
                // Only 200 counts as success; other 2xx codes such as 204 become an unknown error.
                when (res.status) {
                    HttpStatusCode.OK -> {
                        State.Success(res.body<ContactOperationDataResponse>(), res.status)
                    }


                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            } else {
                // Reading the error body can itself fail; this inner catch reports that as an
                // unknown error, not a network or invalid-data error.
                try {
                    println("response: $res")
                    when (res.contentType()) {
                        null -> State.Error(unknownError.toThrowable())
                        else -> State.Error(res.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Rethrowing cancellation lets the collector's cancellation end the flow
                    // instead of becoming an error state; the outer catch does the same.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex2: ${ex}")
            when (ex) {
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
        }
        // The emit sits outside the try so that exceptions from the collector are not caught and
        // reported as an error state.
        emit(response)
    }.flowOn(DIO)
}
