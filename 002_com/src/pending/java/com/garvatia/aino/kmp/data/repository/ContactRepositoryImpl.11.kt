package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ContactDraftListPrintRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.kmp.extentions.saveFile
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

class ContactRepositoryImpl(
    internal val businessId: Long,
    internal val financialYearId: Long,
    internal val businessApiService: BusinessApiService
): ContactRepository {

    // Emits Loading, then the saved PDF result or an error state.
    override fun contactDraftListPrint(
        request: ContactDraftListPrintRequest
    ): Flow<State<FileResult>> {
        // Request and file save both run in the DIO context because of flowOn.
        return flow {
            emit(value = State.Loading)
            val state: State<FileResult> = try {
                val response =
                    businessApiService.getContactDraftPrintData(
                        businessId = businessId,
                        financialYearId = financialYearId,
                        request = request
                    )

                if (response.status.isSuccess()) {
                    when (response.status) {
                        // Only 200 saves the PDF; any other 2xx, such as 204, is reported as an
                        // unknown error.
                        HttpStatusCode.OK -> {
                            response.saveFile(
                                fileName = "contact_draft",
                                category = "documents",
                                extension = "pdf"
                            )
                        }

                        else -> {
                            State.Error(throwable = unknownError.toThrowable())
                        }
                    }
                } else {
                    println("response: $response")
                    // Without a content type the body is not decoded as ErrorResponse.
                    when (response.contentType()) {
                        null -> {
                            State.Error(throwable = unknownError.toThrowable())
                        }

                        else -> {
                            // A body that fails to decode gives the unknown error here instead of
                            // reaching the outer mapping.
                            try {
                                val data = response.call.body<ErrorResponse>()
                                State.Error(throwable = data.toThrowable())
                            } catch (ex1: Throwable) {
                                // Coroutine cancellation must propagate; catching it here would
                                // turn a cancelled collect into an error state.
                                if (ex1 is CancellationException) throw ex1
                                println("ex1: $ex1")
                                State.Error(throwable = unknownError.toThrowable())
                            }
                        }
                    }
                }
            } catch (ex2: Throwable) {
                // Rethrown so a cancelled collector stops instead of receiving an error state.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                // Network I/O failures and bodies that cannot be converted get their own statuses;
                // everything else is unknown.
                when (ex2) {
                    is IOException -> {
                        State.Error(throwable = ErrorResponse(error = StatusResponse.NetworkConnectionFiled).toThrowable())
                    }

                    is NoTransformationFoundException -> {
                        State.Error(throwable = ErrorResponse(error = StatusResponse.ReceivedDataNotValid).toThrowable())
                    }

                    else -> {
                        State.Error(throwable = unknownError.toThrowable())
                    }
                }
            }
            // Exactly one final state follows Loading, whatever path was taken.
            emit(value = state)
        }.flowOn(context = DIO)
    }
}
