package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ContactViewExportExcelRequest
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
    private val businessApiService: BusinessApiService,
) : ContactRepository {

    // Emits a loading state, requests the export, saves the returned file on success,
    // and maps any failure to an error state.
    override fun contactViewExportExcel(
        request: ContactViewExportExcelRequest,
        filePrefix: String,
    ): Flow<State<FileResult>> = flow {
        emit(State.Loading)
        val response = try {
            val contactViewExportExcelDataResponse = businessApiService.getContactViewExportExcelData(
                businessId = businessId,
                yearId = financialYearId,
                request = request
            )
            if (contactViewExportExcelDataResponse.status.isSuccess()) {
                // Only 200 carries a file. Any other 2xx status, such as 204, is reported as an
                // unknown error.
                if (contactViewExportExcelDataResponse.status == HttpStatusCode.OK) {
                    saveFile(
                        response = contactViewExportExcelDataResponse,
                        nameFile = filePrefix,
                        type = "xlsx",
                        dirType = "documents"
                    )
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                // Failures while reading the error body are caught here, so they become an unknown
                // error rather than reaching the outer type-based mapping.
                try {
                    println("response: $contactViewExportExcelDataResponse")
                    // A response with no content type cannot be decoded as ErrorResponse.
                    if (contactViewExportExcelDataResponse.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val errorResponse = contactViewExportExcelDataResponse.body<ErrorResponse>()
                        State.Error(errorResponse.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Rethrow cancellation so a cancelled collector stops the flow instead of
                    // receiving an error state.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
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
        // Exactly one result state follows Loading, whichever branch produced it.
        emit(response)
    }.flowOn(DIO)

}
