package com.garvatia.aino.kmp.data.repository

import androidx.compose.runtime.internal.StabilityInferred
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.LedgerReportPrintRequest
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

@StabilityInferred(parameters = 0)
class ReportRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : ReportRepository {

    // Streams a loading state, then either the saved detail account review report or an error state.
    override fun detailAccountReviewReportPrint(request: LedgerReportPrintRequest): Flow<State<FileResult>> = flow {
        emit(State.Loading)
        // The result is computed inside the try and emitted only afterwards, so exceptions thrown
        // by the collector during emit are never caught and turned into an error state.
        val state: State<FileResult> = try {
            val response = businessApiService.getDetailAccountReviewReportPrintData(
                businessId,
                financialYearId,
                request
            )

            if (response.status.isSuccess()) {
                // Only 200 OK saves the PDF; any other 2xx status, such as 204, yields an unknown
                // error.
                when (response.status) {
                    HttpStatusCode.OK -> response.saveFile(
                        "detail-account-review",
                        "pdf",
                        "documents"
                    )

                    else -> State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $response")
                    when (response.contentType()) {
                        // Without a content type the body is not parsed; if parsing the error body
                        // fails, the catch below yields an unknown error.
                        null -> State.Error(unknownError.toThrowable())

                        else -> State.Error(
                            response.body<ErrorResponse>().toThrowable()
                        )
                    }
                } catch (ex1: Throwable) {
                    // Rethrow cancellation so the collecting coroutine stops instead of emitting
                    // an error state for a cancelled request.
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex2: Throwable) {
            // Cancellation must propagate here too; every other failure is mapped to an error
            // state below.
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            when (ex2) {
                is IOException -> State.Error(
                    ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                )

                is NoTransformationFoundException -> State.Error(
                    ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                )

                else -> State.Error(unknownError.toThrowable())
            }
        }
        emit(state)
    }.flowOn(DIO)

}
