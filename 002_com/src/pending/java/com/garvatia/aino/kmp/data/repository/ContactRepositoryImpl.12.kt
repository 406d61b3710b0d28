package com.garvatia.aino.kmp.data.repository

import androidx.compose.runtime.internal.StabilityInferred
import com.garvatia.aino.data.model.ContactDraftListRequest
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

    /**
     * Emits Loading, then exactly one success or error state.
     */
    override fun contactDraftListExportExcel(request: ContactDraftListRequest): Flow<State<FileResult>> {
        return flow {
            emit(State.Loading)
            val fileResult: State<FileResult> = try {
                val response = businessApiService.getContactDraftExportExcelData(businessId, financialYearId, request)
                if (response.status.isSuccess()) {
                    // Only a 200 response is saved as a file; any other 2xx status is reported as
                    // an unknown error.
                    if (response.status == HttpStatusCode.OK) {
                        saveFile(response, fileName = "contact_draft", fileExtension = "xlsx", directory = "documents")
                    } else
                        State.Error(unknownError.toThrowable())
                } else {
                    // Failures while decoding the error body are reported as unknown errors rather
                    // than reaching the outer mapping.
                    try {
                        println("response: $response")
                        // Without a content type the error body cannot be decoded into
                        // ErrorResponse.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val errorModel = response.body<ErrorResponse>()
                            State.Error(errorModel.toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        // The catch-all below would otherwise swallow coroutine cancellation and
                        // emit an error state, so cancellation is rethrown.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                // Failures from the request or from saving the file are mapped to an error state.
                when (ex2) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            }
            emit(fileResult)
        }.flowOn(DIO)
    }

}
