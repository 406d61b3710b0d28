package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ContactListPrintRequest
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
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : ContactRepository {
    // Exports the contact list as an Excel file: emits a loading state and then
    // either the saved file or an error state.
    override fun contactListExportExcel(
        contactListPrintRequest: ContactListPrintRequest
    ): Flow<State<FileResult>> = flow {
        emit(State.Loading)

        val state: State<FileResult> = try {
            val response = businessApiService.getContactExportExcelData(
                businessId,
                financialYearId,
                contactListPrintRequest
            )
            if (response.status.isSuccess()) {
                // Only a 200 response is saved as a file. Any other 2xx status becomes an unknown
                // error.
                if (response.status == HttpStatusCode.OK) {
                    response.saveFile("contact", "xlsx", "documents")
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $response")
                    // The error body is parsed only when a content type is given. A failed parse
                    // is caught just below, so it falls back to the unknown error.
                    if (response.contentType() != null) {
                        val error = response.body<ErrorResponse>()
                        State.Error(error.toThrowable())
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Rethrown so that cancelling the collecting coroutine still cancels it,
                    // instead of being emitted as an error state.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // I/O failures map to a network error, and a body that can't be converted maps to
            // invalid data.
            val error = when (ex) {
                is IOException ->
                    ErrorResponse(StatusResponse.NetworkConnectionFiled)
                        .toThrowable()

                is NoTransformationFoundException ->
                    ErrorResponse(StatusResponse.ReceivedDataNotValid)
                        .toThrowable()

                else -> unknownError.toThrowable()
            }
            State.Error(error)
        }
        // The flow always emits exactly two states: Loading, then this one.
        emit(state)
    }.flowOn(DIO)
}
