package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.InventoryReportPrintRequest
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

class ReportRepositoryImpl (
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : ReportRepository {

    // Emits a loading state, requests the inventory report, saves the returned file
    // on success and maps failures to error states.
    override fun inventoryReportPrint(request: InventoryReportPrintRequest): Flow<State<FileResult>> =
        flow {
            emit(State.Loading)

            val state: State<FileResult> = try {
                val response =
                    businessApiService.getInventoryReportPrintData(businessId, financialYearId, request)

                if (response.status.isSuccess()) {
                    // Only 200 is saved as a file; any other 2xx status gives an unknown error.
                    if (response.status == HttpStatusCode.OK) {
                        response.saveFile(
                            baseFileName = "inventory-report",
                            fileExtension = "pdf",
                            targetDirectoryInDownloads = "documents"
                        )
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    // A failure while reading the error body is caught here, so it becomes an
                    // unknown error rather than reaching the outer mapping.
                    try {
                        println("response: $response")
                        // Without a content type the body is not read as ErrorResponse.
                        if (response.contentType() == null)
                            State.Error(unknownError.toThrowable())
                        else
                            State.Error(response.body<ErrorResponse>().toThrowable())
                    } catch (ex: Throwable) {
                        // Rethrow cancellation so cancelling the collector stops the flow instead
                        // of emitting an error state.
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                // Cancellation must propagate here too; only real failures become error states.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // Network I/O failures and undecodable bodies get their own statuses.
                when (ex) {
                    is IOException -> {
                        State.Error(
                            ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                        )
                    }

                    is NoTransformationFoundException -> {
                        State.Error(
                            ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                        )
                    }

                    else -> State.Error(unknownError.toThrowable())
                }
            }
            // Every collection ends with exactly one terminal state after Loading.
            emit(state)
        }.flowOn(DIO)
}
