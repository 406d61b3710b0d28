package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ContactTransactionListPrintRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.kmp.extentions.saveFile
import com.garvatia.aino.platform.getDIO
import io.ktor.client.call.body
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

// Requests the contact transaction list print data, saves the returned PDF,
// and turns any failure into an error state.
class ContactRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : ContactRepository {

    override fun contactTransactionListPrint(request: ContactTransactionListPrintRequest): Flow<State<FileResult>> {
        return flow {
            emit(State.Loading)
            val state: State<FileResult> = try {
                val response =
                    businessApiService.getContactTransactionPrintData(
                        businessId,
                        financialYearId,
                        request
                    )
                if (response.status.isSuccess()) {
                    // Only 200 saves the file; any other success code, such as 204, becomes an
                    // unknown error.
                    when (response.status) {
                        HttpStatusCode.OK -> response.saveFile(
                            "contact_transaction",
                            "pdf",
                            "documents"
                        )

                        else -> State.Error(
                            unknownError.toThrowable()
                        )
                    }
                } else {
                    // Any failure while reading the error body is caught here and reported as an
                    // unknown error, so it never reaches the outer mapping to
                    // ReceivedDataNotValid.
                    try {
                        println("response: $response")
                        // Without a content type, the body cannot be read as ErrorResponse.
                        if (response.contentType() == null) {
                            State.Error(
                                unknownError.toThrowable()
                            )
                        } else {
                            State.Error(
                                response.body<ErrorResponse>()
                                    .toThrowable()
                            )
                        }
                    } catch (ex1: Throwable) {
                        // Cancellation is rethrown rather than reported so that a cancelled
                        // collector stops the flow instead of receiving an error state.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(
                            unknownError.toThrowable()
                        )
                    }
                }
            } catch (ex2: Throwable) {
                // Rethrown for the same reason as the inner catch: cancellation must not become an
                // error state.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                // I/O failures are reported as a connection problem, and a body that cannot be
                // converted as invalid data.
                when (ex2) {
                    is IOException -> State.Error(
                        ErrorResponse(
                            StatusResponse.NetworkConnectionFiled
                        ).toThrowable()
                    )

                    is NoTransformationFoundException -> State.Error(
                        ErrorResponse(
                            StatusResponse.ReceivedDataNotValid
                        ).toThrowable()
                    )

                    else -> State.Error(
                        unknownError.toThrowable()
                    )
                }
            }
            // Apart from cancellation, every path emits exactly one final state after Loading.
            emit(state)
        }.flowOn(getDIO())
    }
}
