package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ContactOtherListRequest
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
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class ContactRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : ContactRepository {

    // Exports the other-contact list to an Excel file and emits
    // loading, then the saved file's state or an error state.
    override fun contactOtherListExportExcel(
        request: ContactOtherListRequest
    ): Flow<State<FileResult>> = flow {
        emit(State.Loading)

        val result = try {
            val response =
                businessApiService.getContactOtherExportExcelData(businessId, financialYearId, request)

            if (response.status.isSuccess()) {
                // Only 200 is saved as a file; any other 2xx, such as 204 with no body, becomes an
                // unknown error.
                if (response.status == HttpStatusCode.OK) {
                    response.saveFile("contact_other", "xlsx", "documents")
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: ${response}")
                    // Without a content type the body cannot be read as ErrorResponse, so no parse
                    // is tried.
                    if (response.contentType() == null)
                        State.Error(unknownError.toThrowable())
                    else {
                        val error = response.body<ErrorResponse>()
                        State.Error(error.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Cancellation is rethrown so a cancelled collector stops the flow instead of
                    // receiving an error state.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex2: $ex")

            when(ex) {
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
        // Exactly one result follows Loading, whichever branch produced it.
        emit(result)
    }.flowOn(DIO)

}
